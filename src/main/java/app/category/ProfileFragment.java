/*
 * Builds the profile screen of a dashboard: a header with the user's name and account expiry, an
 * account-info button, and a menu list whose rows depend on device type, preferences, login type
 * and activation state. onViewCreated first fills menuItems, then writes the header texts and
 * wires the account button, and only then hands the list to a MenuAdapter, so the adapter starts
 * from the finished list. A tap on a menu row comes back as an integer id to onMenuItemSelected,
 * which closes the drawer and opens the matching screen or dialog. Views are looked up through a
 * per-fragment cache that is emptied when the view is destroyed.
 */
package app.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.MenuItem;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CategoryActions;
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity;

import app.res.ResourceIds;
import app.category.adapter.MenuAdapter;
import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.StreamDatabase;
import app.interfaces.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileFragment extends Fragment {

    /**
     * Static slot shared by all callers; it stays null until createInstance or setInstance stores
     * a fragment, and setInstance may replace it with another fragment or with null.
     */
    @Nullable
    private static ProfileFragment instance;

    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Maps view ids to views found under getView(); it is created lazily by findViewCached and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    @NotNull
    private ArrayList<MenuItem> menuItems = new ArrayList();

    /**
     * Returns the shared fragment, or null while none has been stored.
     */
    public static final ProfileFragment getInstance() {
        return instance;
    }

    /** A new fragment, kept as the shared instance; for Kotlin, which cannot reach Companion. */
    public static ProfileFragment createInstance() {
        return Companion.createInstance();
    }

    public static final void setInstance(ProfileFragment profileFragment) {
        instance = profileFragment;
    }

    /**
     * Appends one row; its id is what the adapter reports back on a tap and picks the case in
     * onMenuItemSelected, so a row does something only if its id matches one of those cases.
     */
    private final void addMenuItem(int id, String str, Drawable drawable) {
        MenuItem menuItem = new MenuItem();
        menuItem.setId(id);
        menuItem.setTitle(str);
        menuItem.setIcon(drawable);
        menuItems.add(menuItem);
    }

    /**
     * Closes the navigation drawer only on non-TV devices whose host is a DashboardActivity; on
     * TV, with any other host or with no host it does nothing.
     */
    private final void closeDashboard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!AppUtils.isTvDevice(activity) && (activity instanceof DashboardActivity)) {
                ((DashboardActivity) activity).closeDrawer();
            }
        }
    }

    /**
     * Rebuilds the menu from scratch, so a second call does not duplicate rows; without a context
     * the list is left untouched. Example: on a phone with recording enabled, a non-API login and
     * an activated app, the list holds local media, recording, the nine fixed rows from playlist
     * to speed test, then logout, twelve rows in all.
     */
    private final void loadMenuItems() {
        Context context = getContext();
        if (context != null) {
            menuItems.clear();
            // Local media is offered only on non-TV devices.
            if (!AppUtils.isTvDevice(context)) {
                String localMediaTitle = getString(R.string.android_local_media);
                addMenuItem(1, localMediaTitle, ContextCompat.getDrawable(context, R.drawable.ic_folder_nav));
            }
            AppPreferences appPreferences = AppPreferences.instance;
            if (!appPreferences.isRecordingDisabled()) {
                String recordingTitle = getString(R.string.recording);
                addMenuItem(9, recordingTitle, ContextCompat.getDrawable(context, R.drawable.ic_record));
            }
            // Catch-up appears only for the API login type and only when the database reports
            // archive streams under category id -1.
            if (Intrinsics.areEqual(appPreferences.getLoginType(), "xtream code api")) {
                StreamDatabase streamDatabase = new StreamDatabase(getContext());
                if (streamDatabase.hasStreams("-1", "tv_archive", "tv_archive")) {
                    String catchUpTitle = getString(R.string.catch_up);
                    addMenuItem(2, catchUpTitle, ContextCompat.getDrawable(context, R.drawable.ic_catch_up));
                }
            }
            String playlistTitle = getString(R.string.playlist);
            addMenuItem(10, playlistTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_playlist_nav));
            String refreshTitle = getString(R.string.refresh_movie_data);
            addMenuItem(3, refreshTitle, ContextCompat.getDrawable(context, R.drawable.ic_refresh));
            String settingsTitle = getString(R.string.settings);
            addMenuItem(4, settingsTitle, ContextCompat.getDrawable(context, R.drawable.ic_data_flow));
            String parentalControlTitle = getString(R.string.parental_control);
            addMenuItem(11, parentalControlTitle, ContextCompat.getDrawable(context, R.drawable.ic_password));
            String externalPlayerTitle = getString(R.string.external_player);
            addMenuItem(12, externalPlayerTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_accent));
            String playerSelectionTitle = getString(R.string.player_selection);
            addMenuItem(13, playerSelectionTitle, ContextCompat.getDrawable(context, R.drawable.ic_player_setting));
            String themesTitle = getString(R.string.app_themes);
            addMenuItem(5, themesTitle, ContextCompat.getDrawable(context, R.drawable.ic_theme));
            String languageTitle = getString(R.string.app_language);
            addMenuItem(8, languageTitle, ContextCompat.getDrawable(context, R.drawable.ic_language));
            String speedTestTitle = getString(R.string.speed_test);
            addMenuItem(15, speedTestTitle, ContextCompat.getDrawable(context, R.drawable.ic_motor));
            // Purchase and about both appear only while AppSettings reports the app as not
            // activated.
            if (!AppSettings.INSTANCE.isActivated()) {
                String purchaseTitle = getString(R.string.in_app_purchase);
                addMenuItem(18, purchaseTitle, ContextCompat.getDrawable(context, R.drawable.ic_shopping_cart));
            }
            if (!AppSettings.INSTANCE.isActivated()) {
                String aboutTitle = getString(R.string.about);
                addMenuItem(6, aboutTitle, ContextCompat.getDrawable(context, R.drawable.ic_information_white));
            }
            // Logout is appended after every other row, so it is the final entry whenever the list
            // is built.
            String logoutTitle = getString(R.string.logout);
            addMenuItem(7, logoutTitle, ContextCompat.getDrawable(context, R.drawable.ic_logout_gray));
        }
    }

    /**
     * Asks for confirmation first; RefreshCallback runs the refresh only if the user confirms, and
     * nothing happens without a context.
     */
    private final void refreshMovieData() {
        Context context = getContext();
        if (context != null) {
            CategoryActions.confirmRefresh(context, "all", new RefreshCallback(context));
        }
    }

    /**
     * Fills the header texts; each view may be absent from the layout, so every write is guarded
     * by a null check.
     */
    private final void populateUserInfo() {
        TextView textView = (TextView) findViewCached(ResourceIds.tv_profile_name);
        String str;
        if (textView != null) {
            textView.setText(DeviceInfo.INSTANCE.getDisplayName());
        }
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        CharSequence displayName = deviceInfo.getDisplayName();
        // Fall back to the user name when no display name is set
        if (displayName == null || displayName.length() == 0) {
            str = deviceInfo.getUserName();
        } else {
            str = deviceInfo.getDisplayName();
        }
        TextView nameText = (TextView) findViewCached(ResourceIds.tv_name);
        if (nameText != null) {
            StringBuilder sb = new StringBuilder();
            // The text is parsed as HTML, so the name's markup characters are escaped and shown
            // as typed.
            sb.append("<font color='#ffffff'><b>");
            sb.append(getString(R.string.name));
            sb.append(":</b></font> ");
            // A null name is shown as an empty value instead of the text null.
            if (str == null) {
                str = "";
            }
            sb.append(android.text.TextUtils.htmlEncode(str));
            nameText.setText(AppUtils.fromHtml(sb.toString()));
        }
        // For the m3u login type the expiry line is hidden; its text is still filled in below.
        if (Intrinsics.areEqual(AppPreferences.instance.getLoginType(), "xtream code m3u")) {
            TextView expiryText = (TextView) findViewCached(ResourceIds.tv_expiry_date);
            if (expiryText != null) {
                expiryText.setVisibility(View.GONE);
            }
        }
        TextView expiryText = (TextView) findViewCached(ResourceIds.tv_expiry_date);
        if (expiryText != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("<font color='#ffffff'><b>");
            sb2.append(getString(R.string.account_expiry_date));
            sb2.append("</b></font> ");
            String expiryDate = AppUtils.getExpiryDate(getContext());
            // A null expiry date leaves only the bold label.
            if (expiryDate == null) {
                expiryDate = "";
            }
            sb2.append(expiryDate);
            expiryText.setText(AppUtils.fromHtml(sb2.toString()));
        }
    }

    /**
     * Static bridge that lets the account button's click handler reach the private closeDashboard.
     */
    public static final void dismissDashboard(ProfileFragment profileFragment) {
        profileFragment.closeDashboard();
    }

    /**
     * Order matters: menuItems must be filled before setupRecyclerView creates the adapter, and
     * findViewCached works here because getView() already returns the layout from onCreateView.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        loadMenuItems();
        populateUserInfo();
        setupAccountButton();
        // For the m3u login type the account icon and its caption are hidden.
        if (Intrinsics.areEqual(AppPreferences.instance.getLoginType(), "xtream code m3u")) {
            ImageView imageView = (ImageView) findViewCached(ResourceIds.iv_account_info);
            if (imageView != null) {
                // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
                imageView.setVisibility(View.INVISIBLE);
                findViewCached(ResourceIds.tv_account_info_word).setVisibility(View.INVISIBLE);
            }
        }
        setupRecyclerView();
    }

    // Ids are the ones passed to addMenuItem in loadMenuItems
    public final void onMenuItemSelected(int id) {
        // Nothing happens when the fragment has no host activity; otherwise the drawer is closed
        // before any id is handled, and an unknown id falls to the default and does nothing more.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            closeDashboard();
            switch (id) {
                case 1:
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    return;
                case 2:
                    // Catch-up opens the stream list for category id -1, titled with the all
                    // string and typed tv_archive, passed under the model extra.
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setTitle(getString(R.string.all));
                    categoryModel.setId("-1");
                    categoryModel.setType("tv_archive");
                    Intent catchUpIntent = new Intent(activity, StreamWithCatActivity.class);
                    catchUpIntent.putExtra("model", categoryModel);
                    startActivity(catchUpIntent);
                    return;
                case 3:
                    refreshMovieData();
                    return;
                case 4:
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                    return;
                case 5:
                    activity.startActivity(new Intent(activity, ThemeActivity.class));
                    return;
                case 6:
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    return;
                case 7:
                    CategoryActions.showLogoutDialog(activity);
                    return;
                case 8:
                    activity.startActivity(new Intent(activity, AppLanguageActivity.class));
                    return;
                case 9:
                    activity.startActivity(new Intent(activity, RecordingActivity.class));
                    return;
                case 10:
                    closeDashboard();
                    // Same launch as catch-up, but the category type is playlist.
                    CategoryModel playlistCategory = new CategoryModel();
                    playlistCategory.setTitle(getString(R.string.all));
                    playlistCategory.setId("-1");
                    playlistCategory.setType("playlist");
                    Intent playlistIntent = new Intent(getContext(), StreamWithCatActivity.class);
                    playlistIntent.putExtra("model", playlistCategory);
                    activity.startActivity(playlistIntent);
                    return;
                case 11:
                    // Started for a result with request code 1010 on the activity, so the result
                    // is delivered to the host activity's onActivityResult, not to this fragment.
                    activity.startActivityForResult(new Intent(activity, ParentalControlActivity.class), 1010);
                    return;
                case 12:
                    activity.startActivity(new Intent(activity, AddedExternalPlayerActivity.class));
                    return;
                case 13:
                    activity.startActivity(new Intent(activity, PlayerSelectionActivity.class));
                    return;
                case 14:
                    activity.startActivity(new Intent(activity, EPGActivity.class));
                    return;
                case 15:
                    activity.startActivity(new Intent(activity, SpeedTestActivity.class));
                    return;
                case 16:
                    activity.startActivity(new Intent(activity, VPNConnectActivity.class));
                    return;
                case 17:
                    activity.startActivity(new Intent(activity, BackUpActivity.class).setAction("BackUp"));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Hides the profile label and makes the account icon close the drawer and then open the
     * account-info screen.
     */
    public final void setupAccountButton() {
        TextView textView = (TextView) findViewCached(ResourceIds.tv_profile_label);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ((ImageView) findViewCached(ResourceIds.iv_account_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileFragment.dismissDashboard(ProfileFragment.this);
                ProfileFragment.this.startActivity(new Intent(ProfileFragment.this.getContext(), AccountInfoActivity.class));
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Emptying the cache drops the views of the destroyed hierarchy, so a recreated view is
        // searched afresh instead of handing back stale views.
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up views by id, caching them until the view is destroyed
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            Integer valueOf = Integer.valueOf(i);
            View view = (View) hashMap.get(valueOf);
            if (view != null) {
                return view;
            }
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is cached.
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            View findViewById = rootView.findViewById(i);
            // A null lookup result is stored too, but get then yields null again, so that id is
            // searched anew on the next call.
            hashMap.put(valueOf, findViewById);
            return findViewById;
        }
        return null;
    }

    /**
     * Picks a layout manager and installs an adapter over menuItems whose item taps are routed to
     * onMenuItemSelected with the row's id; without a context or the list view nothing is set.
     */
    private final void setupRecyclerView() {
        Context context = getContext();
        if (context != null) {
            RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.rv_menu);
            if (recyclerView != null) {
                // Two columns on TV and tablet devices, otherwise a single vertical list.
                recyclerView.setLayoutManager(AppUtils.isTvDevice(context) || AppUtils.isTablet(context) ? new GridLayoutManager(context, 2) : new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(new MenuAdapter(context, menuItems, new ItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        ProfileFragment.this.onMenuItemSelected(id);
                    }
                }));
            }
        }
    }

    /**
     * Static entry points for creating and reading the shared fragment.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Nullable
        public final ProfileFragment getInstance() {
            return ProfileFragment.getInstance();
        }

        @Nullable
        public final ProfileFragment createInstance() {
            // The new fragment replaces whatever the shared slot held, and the value read back
            // from that slot is returned.
            ProfileFragment fragment = new ProfileFragment();
            setInstance(fragment);
            return getInstance();
        }

        public final void setInstance(@Nullable ProfileFragment profileFragment) {
            ProfileFragment.setInstance(profileFragment);
        }
    }
}

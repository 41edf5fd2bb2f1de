/*
 * Shows a form for changing the parental-control password kept in CategoryStore. onViewCreated
 * relabels the positive button, wires its focus and click listeners and hides the negative button;
 * a click runs submitPasswordUpdate, which checks the three fields in a fixed order and stops at
 * the first failure, marking only that field through showFieldError. When every check passes and
 * the old password matches the stored one, the new password is written and a success or warning
 * toast reports the outcome. Views come from a per-fragment cache that is emptied when the view is
 * destroyed.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.utils.AnimationHelper;
import com.zenvizo.xtreamproiptv.utils.ButtonFocusListener;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import app.res.ResourceIds;
import app.database.CategoryStore;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdatePasswordFragment extends Fragment {

    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Maps view ids to views under getView(); created lazily by findViewCached and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Sets the error text, plays the shake animation and moves focus to the field;
     * requestFocusFromTouch is called as well so the field takes focus while the device is in
     * touch mode. Nothing happens without a context, and each step is skipped for a null field.
     */
    private final void showFieldError(EditText editText, String str) {
        Context context = getContext();
        if (context != null) {
            if (editText != null) {
                editText.setError(str);
            }
            if (editText != null) {
                AnimationHelper animationHelper = AnimationHelper.INSTANCE;
                editText.startAnimation(animationHelper.loadShakeAnimation(context));
            }
            if (editText != null) {
                editText.requestFocus();
            }
            if (editText != null) {
                editText.requestFocusFromTouch();
            }
        }
    }

    /**
     * Checks in order: old password empty while a stored one exists, or new password empty;
     * confirmation empty; new and confirmation different; old not equal to the stored one.
     * Example: with 1234 stored, an empty old field flags required on the old field; old 1234, new
     * 99, confirm 98 flags mismatch on the confirm field; old 1111 with matching new and confirm
     * flags invalid password on the old field.
     */
    private final void submitPasswordUpdate() {
        EditText oldField = (EditText) findViewCached(ResourceIds.et_old_password);
        String oldPassword = String.valueOf(oldField != null ? oldField.getText() : null);
        EditText newField = (EditText) findViewCached(ResourceIds.et_new_password);
        String newPassword = String.valueOf(newField != null ? newField.getText() : null);
        EditText confirmField = (EditText) findViewCached(ResourceIds.et_confirm_password);
        String confirmPassword = String.valueOf(confirmField != null ? confirmField.getText() : null);
        // While no password is stored, the first one is set without an old one.
        boolean oldRequired = TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(new CategoryStore(getContext()).getParentalPassword(""));
        if (oldRequired || TextUtils.isEmpty(newPassword)) {
            // When both the old and the new field fail, only the old field is flagged.
            EditText field = (EditText) findViewCached(oldRequired ? ResourceIds.et_old_password : ResourceIds.et_new_password);
            String requiredMessage = getString(R.string.required);
            showFieldError(field, requiredMessage);
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            EditText field = (EditText) findViewCached(ResourceIds.et_confirm_password);
            String requiredMessage = getString(R.string.required);
            showFieldError(field, requiredMessage);
            return;
        } else if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
            EditText field = (EditText) findViewCached(ResourceIds.et_confirm_password);
            String mismatchMessage = getString(R.string.mismatch);
            showFieldError(field, mismatchMessage);
            return;
        } else {
            CategoryStore categoryStore = new CategoryStore(getContext());
            // Only an old password equal to the stored one allows the update; any other value
            // flags the old field as invalid.
            if (Intrinsics.areEqual(oldPassword, categoryStore.getParentalPassword(""))) {
                int updatedRows = categoryStore.updateParentalPassword(newPassword);
                // A positive row count from the update counts as success; zero or less shows the
                // warning toast instead, and the fields keep their contents in both cases.
                if (updatedRows > 0) {
                    ToastUtils toastUtils = ToastUtils.INSTANCE;
                    toastUtils.showSuccessToastApp(getString(R.string.password_update_success_message));
                    return;
                }
                ToastUtils.INSTANCE.showWarningToastApp("Something went wrong, Please try again");
                return;
            }
            EditText field = (EditText) findViewCached(ResourceIds.et_old_password);
            String invalidMessage = getString(R.string.invalid_password);
            showFieldError(field, invalidMessage);
            return;
        }
    }

    /**
     * Static bridge called from the positive button's click listener.
     */
    public static final void onUpdateClicked(UpdatePasswordFragment updatePasswordFragment) {
        updatePasswordFragment.submitPasswordUpdate();
    }

    /**
     * Turns the layout's positive button into the update action with a focus listener and a click
     * handler, and removes the negative button.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        Button button = (Button) findViewCached(ResourceIds.btn_positive);
        if (button != null) {
            button.setText(getString(R.string.update));
        }
        Context context = getContext();
        if (context != null) {
            Button positiveButton = (Button) findViewCached(ResourceIds.btn_positive);
            positiveButton.setOnFocusChangeListener(new ButtonFocusListener(positiveButton, context));
        }

        Button positiveButton = (Button) findViewCached(ResourceIds.btn_positive);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    UpdatePasswordFragment.onUpdateClicked(UpdatePasswordFragment.this);
                }
            });
        }

        Button negativeButton = (Button) findViewCached(ResourceIds.btn_negative);
        if (negativeButton != null) {
            // GONE removes the negative button from the layout entirely.
            negativeButton.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return layoutInflater.inflate(R.layout.fragment_update_parental_password_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache drops the views of the destroyed hierarchy, so a recreated view is
        // searched afresh.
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
            View rootView = getView();
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is cached.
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
     * Factory that returns a new fragment on each call; unlike the profile screen, no shared
     * instance is kept.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final UpdatePasswordFragment createInstance() {
            return new UpdatePasswordFragment();
        }
    }
}

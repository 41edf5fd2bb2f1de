/*
 * Lets the user pick an .ovpn file or http URL, optionally enter credentials, and connect or
 * disconnect through a VelbevelVPN instance. The connect button either toggles the current
 * connection or validates the form, rebuilds the shared companion profile, saves it through
 * VpnPreferences and starts a fresh VelbevelVPN in startVpn. Status strings and connection-state
 * callbacks both pass through handleVpnStatus and applyConnectionState, which keep vpnConnected,
 * the button label and the ripple animation in step. The VPN is bound in onResume, unbound in
 * onPause, loses its listeners in onStop, and its connect task is cancelled in finish.
 */
package com.zenvizo.xtreamproiptv.vpn.activties

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.res.ResourceIds
import com.github.angads25.filepicker.controller.DialogSelectionListener
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.p2p.deviptvp2p.R
import com.skyfishjy.library.RippleBackground
import com.zenvizo.xtreamproiptv.utils.AnimationHelper
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ButtonFocusListener
import com.zenvizo.xtreamproiptv.utils.NetworkHelper
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import de.blinkt.openvpn.core.App
import xyz.velbevel.openvpn.ConnectionStateListener
import xyz.velbevel.openvpn.VelbevelVPN
import xyz.velbevel.openvpn.VpnEventListener
import xyz.velbevel.openvpn.VpnPreferences
import xyz.velbevel.openvpn.VpnProfile

class VPNConnectActivity : AppCompatActivity(), ConnectionStateListener {

    /**
     * Replaced by a new instance on each startVpn; the old one is unbound and loses its listeners
     * first.
     */
    private var vpn: VelbevelVPN? = null
    /**
     * Chooses the connect button's action: true toggles the existing connection, false validates
     * the form and builds a new one. It is written by applyConnectionState and handleVpnStatus.
     */
    private var vpnConnected: Boolean = false
    /**
     * Holds the last onPreparing result; false is reported as the status FAILED.
     */
    private var connectSuccess: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_v_p_n_connect)

        initViews()

        // Uses the companion profileConfig, which is null until a validated connect in this
        // process has created one.
        vpn = VelbevelVPN(this, applicationContext, profileConfig)
        // Only this first instance gets the ConnectionStateListener; instances made in startVpn
        // get a VpnEventListener instead.
        vpn?.setConnectionListener(this)
    }

    private fun initViews() {
        findViewById<TextView>(ResourceIds.tvTitle)?.text = getString(R.string.vpn_profile)
        findViewById<Button>(ResourceIds.btnConnect)?.text = getString(R.string.connect)


        findViewById<ImageView>(ResourceIds.ivBack)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(ResourceIds.btnConnect)?.setOnClickListener {
            // With no network available, the click does nothing.
            if (NetworkHelper.isNetworkAvailable(this))
                 if (vpnConnected) {
                     vpn?.toggleConnection()
                 }else
                {
                    validateAndStartConnection()
                }

        }

        findViewById<Button>(ResourceIds.btnDisconnect)?.setOnClickListener {
            vpn?.disconnect()
            findViewById<RippleBackground>(ResourceIds.rippleBackground)?.stopRippleAnimation()
        }
        findViewById<Button>(ResourceIds.btnBrowse)?.setOnClickListener {
            showFilePickerDialog()
        }

        val btnConnect = findViewById<Button>(ResourceIds.btnConnect)
        btnConnect?.onFocusChangeListener = ButtonFocusListener(btnConnect, this)

        val btnDisconnect = findViewById<Button>(ResourceIds.btnDisconnect)
        btnDisconnect?.onFocusChangeListener = ButtonFocusListener(btnDisconnect, this)

        val btnBrowse = findViewById<Button>(ResourceIds.btnBrowse)
        btnBrowse?.onFocusChangeListener = ButtonFocusListener(btnBrowse, this)
        // Pre-fills the form from values saved by earlier validateAndStartConnection calls.
        findViewById<EditText>(ResourceIds.etPath)?.setText(VpnPreferences.getPath(this))
        findViewById<EditText>(ResourceIds.etUsername)?.setText(VpnPreferences.getUsername(this))
        findViewById<EditText>(ResourceIds.etPassword)?.setText(VpnPreferences.getPassword(this))

        findViewById<CheckBox>(ResourceIds.cbAutoConnect)?.isChecked = VpnPreferences.isAutoConnect(this)
        findViewById<CheckBox>(ResourceIds.cbAutoConnect)?.setOnCheckedChangeListener { _, isChecked ->
            VpnPreferences.setAutoConnect(this, isChecked)
        }
        // Registered before the performClick below, so the restored selection also sets whether
        // the credential rows are shown.
        findViewById<RadioGroup>(ResourceIds.rgPasswordType)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_no -> {
                    findViewById<LinearLayout>(ResourceIds.llPassword).visibility =
                        View.GONE
                    findViewById<LinearLayout>(ResourceIds.llUsername).visibility =
                        View.GONE
                }
                R.id.radio_yes -> {
                    findViewById<LinearLayout>(ResourceIds.llPassword).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(ResourceIds.llUsername).visibility =
                        View.VISIBLE
                }

            }
        }
        // performClick fires the RadioGroup listener, so the username and password rows appear or
        // hide to match the saved choice.
        if (VpnPreferences.isLoginWithPassword(this)) {
            findViewById<RadioButton>(ResourceIds.rbYes)?.performClick()
        } else {
            findViewById<RadioButton>(ResourceIds.rbNo)?.performClick()
        }


    }

    private fun validateAndStartConnection() {
        val path = findViewById<EditText>(ResourceIds.etPath)?.text.toString().trim()
        val username = findViewById<EditText>(ResourceIds.etUsername)?.text.toString().trim()
        val password = findViewById<EditText>(ResourceIds.etPassword)?.text.toString().trim()

        if (path.isEmpty()) {
            ToastUtils.showWarningOnUiThread(this, getString(R.string.please_select_file))
            return
        } else if (!path.startsWith("http") && !path.endsWith(".ovpn")) {
            ToastUtils.showWarningOnUiThread(this, "invalid path")
            return
        }
        // Replaces the shared profile and saves the path before the credential checks. A later
        // return for a missing username leaves the new profile stored but no connection started.
        profileConfig = VpnProfile()
        profileConfig?.apply {
            // "http…" paths become type "url" and all other paths "file"; the same value is saved
            // to preferences.
            val certificateType = if (path.startsWith("http")) "url" else "file"
            setPath(path)
            setName(path)
            setPackageName("com.p2p.deviptvp2p")
            setCertificateType(certificateType)
            VpnPreferences.setCertificateType(this@VPNConnectActivity, certificateType)
            VpnPreferences.setPath(this@VPNConnectActivity, path)
        }


        // When the Yes button is checked, username is checked before password, and only the first
        // empty field is flagged, shaken and focused.
        if (findViewById<RadioButton>(ResourceIds.rbYes).isChecked) {
            VpnPreferences.setLoginWithPassword(this, true)
            if (username.isEmpty()) {
                findViewById<EditText>(ResourceIds.etUsername)?.error = getString(R.string.required)
                findViewById<EditText>(ResourceIds.etUsername)?.startAnimation(AnimationHelper.loadShakeAnimation(this))
                findViewById<EditText>(ResourceIds.etUsername)?.requestFocus()
                findViewById<EditText>(ResourceIds.etUsername)?.requestFocusFromTouch()
                return
            } else if (password.isEmpty()) {
                findViewById<EditText>(ResourceIds.etPassword)?.error = getString(R.string.required)
                findViewById<EditText>(ResourceIds.etPassword)?.startAnimation(AnimationHelper.loadShakeAnimation(this))
                findViewById<EditText>(ResourceIds.etPassword)?.requestFocus()
                findViewById<EditText>(ResourceIds.etPassword)?.requestFocusFromTouch()
                return
            } else {
                profileConfig?.setUsername(username)
                profileConfig?.setPassword(password)
            }

            profileConfig?.setPath(path)
            // The profile is saved with saveProfile only in the credentials branch.
            VpnPreferences.saveProfile(this, profileConfig)
            VpnPreferences.setLoginWithPassword(this, true)
        } else {
            // Without credentials, the profile gets empty strings, so no stale login is carried
            // over.
            profileConfig?.setUsername("")
            profileConfig?.setPassword("")
            VpnPreferences.setLoginWithPassword(this, false)
        }
        startVpn()
    }

    private fun startVpn() {
        // The ripple starts here and stops when handleVpnStatus sees a connected, failed or
        // credential-request status.
        findViewById<RippleBackground>(ResourceIds.rippleBackground)?.startRippleAnimation()
        handleVpnStatus(getString(R.string.loading))
        // The old instance is torn down first so its callbacks no longer reach this screen once
        // the new instance takes over.
        vpn?.unbind()
        vpn?.removeListeners()
        vpn = VelbevelVPN(this, applicationContext, profileConfig)
        vpn?.bind()
        vpn?.connect()
        // The status listener is attached after connect() has been called on the new instance.
        vpn?.setStatusListener(object : VpnEventListener {
            override fun onPreparing(value: Boolean) {
                connectSuccess = value
                if (!connectSuccess) {
                    // Sending "FAILED" through handleVpnStatus resets the button, the ripple and
                    // App.isStart like any other failure status.
                    handleVpnStatus("FAILED")
                }
            }

            override fun onStatusChanged(value: String?) {
                handleVpnStatus(value)
            }

            override fun onConnectionStateChanged(connected: Boolean) {
                applyConnectionState(connected)
            }
        })
    }

    /**
     * Shared by the VpnEventListener and onStateChanged: true shows Disconnect and makes the next
     * click toggle, false shows Connect.
     */
    private fun applyConnectionState(connected: Boolean) {
        val resId = if (connected) R.string.disconnect else R.string.connect
        findViewById<Button>(ResourceIds.btnConnect)?.text = getText(resId)
        vpnConnected = connected
    }

    private fun handleVpnStatus(status: String?) {
        // Posts to the UI thread so status callbacks from any thread update views safely.
        runOnUiThread {
            // A null or empty status keeps the previous label; the when below still runs but
            // matches nothing.
            if (!status.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tvStatus)?.text =
                    getString(R.string.status) + " : " + status
            }
            // Matches exact, case-sensitive strings; any other status only updates the label.
            when (status) {
                "CONNECTED" -> {
                    vpnConnected = true
                    findViewById<RippleBackground?>(ResourceIds.rippleBackground)?.stopRippleAnimation()
                    findViewById<Button>(ResourceIds.btnConnect)?.text =
                        getString(R.string.disconnect)
                }

                "Not running", "AUTH_FAILED",
                "Exiting", "NOPROCESS", "FAILED" -> {
                    vpnConnected = false
                    // Clears the global start flag for every stopped or failed state listed here.
                    App.isStart = false
                    findViewById<Button>(ResourceIds.btnConnect)?.text = getString(R.string.connect)
                    findViewById<RippleBackground?>(ResourceIds.rippleBackground)?.stopRippleAnimation()
                }

                // credentials requested: reset the UI and stop the attempt
                "USER_VPN_PASSWORD",
                "Need Username and Password" -> {
                    vpnConnected = false
                    App.isStart = false
                    findViewById<Button>(ResourceIds.btnConnect)?.text = getString(R.string.connect)
                    findViewById<RippleBackground?>(ResourceIds.rippleBackground)?.stopRippleAnimation()
                    // Unlike the failure group, this branch also disconnects to stop the attempt
                    // waiting for credentials.
                    vpn?.disconnect()
                }
            }
        }
    }

    private fun showFilePickerDialog() {
        val properties = DialogProperties()
        // Limits the picker to .ovpn files; URLs can only be typed into the field.
        properties.extensions = arrayOf(".ovpn")
        val dialog = FilePickerDialog(this, properties)
        dialog.setTitle(getString(R.string.select_file))
        dialog.setDialogSelectionListener(object : DialogSelectionListener {
            override fun onSelectedFilePaths(files: Array<String>) {
                // Only the first selected path is used.
                val path = files[0]

                findViewById<EditText>(ResourceIds.etPath)?.setText(
                    when {
                        path.isNullOrEmpty() -> ""
                        else -> path
                    }
                )
            }
        })
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with bind in onResume so the service binding follows the visible lifetime.
        vpn?.unbind()
    }

    override fun onResume() {
        super.onResume()

        // Exceptions from bind or from setting the orientation are printed and the screen stays
        // open.
        try {
            vpn?.bind()
            AppUtils.applyOrientation(resources.configuration.orientation, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaches callbacks once the screen is no longer visible.
        vpn?.removeListeners()
    }

    companion object {
        /**
         * Static, so it is shared by all instances of this activity and survives activity
         * recreation within the process; getActiveProfile exposes it to other code.
         */
        private var profileConfig: VpnProfile? = null
        fun getActiveProfile(): VpnProfile? {
            return profileConfig
        }
    }

    /**
     * Callback from the instance created in onCreate.
     */
    override fun onStateChanged(connected: Boolean) {
        applyConnectionState(connected)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so a pending connect task is cancelled when the screen closes.
        vpn?.cancelConnectTask()
    }
}

/*
 * Mutable holder for one VPN profile's name, config path, credentials, certificate type and
 * package name, read by VpnPreferences.saveProfile and VelbevelVPN. Text fields start as empty
 * strings and the login flag as false, so the getters return non-null values unless a setter was
 * passed null. The login flag has no setter here.
 */
package xyz.velbevel.openvpn;

public class VpnProfile {
    String name = "";
    String path = "";
    String password = "";
    String username = "";
    String certificateType = "";
    /**
     * packageName has its own non-empty default, unlike the other text fields.
     */
    String packageName = "com.example.streamclient";
    Boolean loginWithPassword = false;

    public String getCertificateType() {
        return certificateType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Boolean isLoginWithPassword() {
        return loginWithPassword;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}

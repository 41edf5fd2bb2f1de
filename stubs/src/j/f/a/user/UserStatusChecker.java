/*
 * Stand-in for the account/licence status service that UploadWorker asks (j.f.a.user), which
 * cannot be had here. It never reports an active account.
 */
package j.f.a.user;

public final class UserStatusChecker {
    private UserStatusChecker() {}

    /** Whether the user's account is active: always false. */
    public static boolean checkUserStatus() {
        return false;
    }
}

// Stand-in for the lolodev permissionswrapper library: the answer to a permission request.
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {
    void onGrant();

    void onDenied(String permission);
}

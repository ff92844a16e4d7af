/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview.controls;

/** Which camera the view uses: the one on the back of the device or the one facing the user. */
public enum Facing {
    BACK,
    FRONT
}

/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview.controls;

/** The flash mode for pictures. */
public enum Flash {
    OFF,
    ON,
    AUTO,
    TORCH
}

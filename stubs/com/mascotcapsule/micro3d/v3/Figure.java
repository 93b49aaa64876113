/*
 * Stand-in for the MascotCapsule Micro3D v3 Figure of the phone, which MicroEmulator does not provide.
 * Only what Mesh3D calls; it keeps the figure data and the texture and draws nothing.
 * setTexture takes the javax.microedition.m3g.Texture2D that this build's texture wrapper
 * (TextureData.getTexture) gives, in place of the vendor Texture class.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.m3g.Texture2D;

public class Figure {
    private byte[] data;
    private Texture2D texture;

    public Figure(byte[] b) {
        if (b == null) {
            throw new NullPointerException("b");
        }
        data = b;
    }

    public final void setTexture(Texture2D t) {
        texture = t;
    }

    public final void dispose() {
        data = null;
        texture = null;
    }
}

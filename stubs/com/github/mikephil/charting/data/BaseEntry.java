// Stand-in for MPAndroidChart's BaseEntry (com.github.mikephil.charting.data; the library lives on JitPack, which is not served).
package com.github.mikephil.charting.data;

/** A value on the y axis, with optional data attached. */
public abstract class BaseEntry {
    private float y = 0f;
    private Object mData = null;

    public BaseEntry() {
    }

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}

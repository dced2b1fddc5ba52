package org.cocos2dx.lua.agoreUtil;

/** A view's rect in pixels: left and top margins, width and height. */
public class VideoInfoData {
    public int mPosX;
    public int mPosY;
    public int mWidth;
    public int mHeight;

    /** Nothing reads the last three values, so they are not kept. */
    public VideoInfoData(int posX, int posY, int width, int height, int zOrder, int scaleX, int scaleY) {
        mPosX = posX;
        mPosY = posY;
        mWidth = width;
        mHeight = height;
    }
}

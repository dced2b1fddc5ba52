package org.cocos2dx.lua.agoreUtil;

public class ConstantApp {
    /** The engine's video profiles 120P, 180P, 240P, 360P, 480P and 720P. */
    public static final int[] VIDEO_PROFILES = {0, 10, 20, 30, 40, 50};
}

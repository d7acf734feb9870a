// Stand-in for the cloud upload SDK's constants (the real SDK is not served by any registry).
package com.tencent.upload;

public class Const {
    public enum FileType {
        File, Photo, Video
    }
}

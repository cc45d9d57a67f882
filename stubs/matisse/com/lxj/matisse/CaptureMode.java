// Stand-in for Matisse (li-xiaojun fork, not served): what a direct capture records.
package com.lxj.matisse;

public enum CaptureMode {
    Video
}

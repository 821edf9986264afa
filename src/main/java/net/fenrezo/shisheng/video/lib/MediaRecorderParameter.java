/*
 * Frame width, height, format code and fps read by MediaRecorder's native initialisation; the
 * defaults are 640x480 at 24 fps.
 */
package net.fenrezo.shisheng.video.lib;

public class MediaRecorderParameter {


	public int FrameFormat = 2;
	public int FrameHeight = 480;
	public int FrameWidth = 640;
	public int device_fps = 24;


}

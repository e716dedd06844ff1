/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.controller.colorfilter;

import com.faceunity.sdk.controller.BaseController;

public class ColorFilterEngine extends BaseController {
}

/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.controller.makeup;

import com.faceunity.sdk.controller.BaseController;

public class MakeupEngine extends BaseController {
}

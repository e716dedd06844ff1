/*
 * Drives a green-screen background segmentation bundle and places its background texture as a
 * rectangle built from a stored scale and center. setFeatures loads the bundle and copies scale
 * and center from the BgSegGreenRemark. It then sends the rotation mode, the rectangle and any
 * extra params, in that order. The refresh methods resend these only while controllerHandle is
 * positive.
 */
package com.faceunity.core.controller.bgSegGreen

import com.faceunity.core.controller.BaseController
import com.faceunity.core.entity.FuFeaturesData
import com.faceunity.core.enumeration.ExternalInputType
import kotlin.math.sqrt

class BgSegGreenController : BaseController() {
    private var scale = 1.0
    private var centerX = 0.5
    private var centerY = 0.5

    override fun setFeatures(featuresData: FuFeaturesData) {
        applyControllerBundle(featuresData.bundle, featuresData.enable)
        (featuresData.remark!! as BgSegGreenRemark).apply {
            this@BgSegGreenController.scale = this.scale
            this@BgSegGreenController.centerX = this.centerX
            this@BgSegGreenController.centerY = this.centerY
        }
        applyParams(featuresData.param)
    }

    override fun setRenderCallback(callback: (() -> Unit)?) {
        // The lambda registered here pushes the tex_bg parameter whenever the base class invokes
        // the render callback.
        super.setRenderCallback {
            pushParam("tex_bg")
        }
    }

    fun refreshRotation() {
        if (controllerHandle <= 0) return
        setItemParam("rotation_mode", renderConfig.rotationMode.toDouble())
    }

    fun refreshLayout() {
        if (controllerHandle <= 0) return
        setItemParam("rotation_mode", renderConfig.rotationMode.toDouble())
        //刷新纹理位置
        updateTextureRect()
    }

    private fun applyParams(map: LinkedHashMap<String, Any?>?) {
        setItemParam("rotation_mode", renderConfig.rotationMode.toDouble())
        //更新纹理位置
        updateTextureRect()
        if (map != null) {
            setItemParams(map)
        }
    }

    private fun updateTextureRect() {
        // The rectangle side is sqrt(scale), so scale acts as an area fraction: scale 0.25 gives
        // side 0.5, and center (0.5, 0.5) yields start 0.25 and end 0.75 on both axes.
        sqrt(scale).apply {
            var startX = centerX
            var startY = centerY
            //视频输入时按旋转方向换算中心点
            if (renderConfig.externalInputType == ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO) {
                // For video input the center turns with the frame, so mode 1 with center (0.2,
                // 0.3) gives (0.7, 0.2); other input types keep the center as stored.
                when (renderConfig.rotationMode) {
                    1 -> {
                        startX = 1.0 - centerY
                        startY = centerX
                    }
                    2 -> {
                        startX = 1.0 - centerX
                        startY = 1.0 - centerY
                    }
                    3 -> {
                        startX = centerY
                        startY = 1.0 - centerX
                    }
                    else -> {
                        startX = centerX
                        startY = centerY
                    }
                }
            }
            var endX = (startX + this * 0.5)
            var endY = (startY + this * 0.5)
            startX -= (this * 0.5)
            startY -= (this * 0.5)
            setItemParam("start_x", startX)
            setItemParam("start_y", startY)
            setItemParam("end_x", endX)
            setItemParam("end_y", endY)
        }
    }


}

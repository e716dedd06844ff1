/*
 * Keeps loaded prop bundles in step with queued feature requests, keyed by feature id in the
 * shared propHandles and propRemarks maps. addFeatures and removeFeatures only enqueue.
 * handleQueue later creates, destroys or swaps items, binds them when enabled and then calls
 * applyPropFeatures. applyPropFeatures picks parameters by the remark's propType. updateFlipPoints
 * and updateRotationMode resend the orientation-dependent parameters after the render
 * configuration changes.
 */
package com.faceunity.core.controller.prop

import com.faceunity.core.entity.FuFeaturesData
import com.faceunity.core.enumeration.CameraFacing
import com.faceunity.core.enumeration.ExternalInputType
import com.faceunity.core.utils.Logger

class PropController : PropBaseController() {
    /**
     * With an unchanged bundle path the existing handle is kept and moved from old.id to new.id,
     * its remark is replaced and its binding is set to match new.enable; if old.id has no handle
     * nothing happens.
     */
    private fun replaceProp(old: FuFeaturesData, new: FuFeaturesData) {
        val bundleInfo = old.bundle!!
        val newBundleInfo = new.bundle!!
        //相同道具，替换参数重载
        if (bundleInfo.path == newBundleInfo.path) {

            val propHandle = propHandles[old.id]
            if (propHandle != null) {
                propHandles.remove(old.id)
                propRemarks.remove(old.id)
                propHandles[new.id] = propHandle
                propRemarks[new.id] = new.remark!! as LinkedHashMap<String, Any>
                if (new.enable) {
                    bundleManager.bindItem(propHandle)
                } else {
                    bundleManager.unbindItem(propHandle)
                }
                applyPropFeatures(propHandle, new)
            }
            return
        }
        // The new item is created before the old one is destroyed, and the old one is destroyed
        // whatever the outcome, so a failed load (handle 0 or less) leaves neither id mapped and
        // only logs.
        val newHandle = bundleManager.createItem(newBundleInfo.name, newBundleInfo.path)
        val propHandle = propHandles[old.id]
        if (propHandle != null) {
            bundleManager.destroyItem(propHandle)
            propHandles.remove(old.id)
            propRemarks.remove(old.id)
        }
        if (newHandle > 0) {
            propHandles[new.id] = newHandle
            propRemarks[new.id] = new.remark!! as LinkedHashMap<String, Any>
            // A freshly created item is bound only when enabled; unlike the same-path branch,
            // there is no earlier binding to undo.
            if (new.enable) {
                bundleManager.bindItem(newHandle)
            }
            applyPropFeatures(newHandle, new)
        } else {
            Logger.e(tag, "load Prop bundle failed bundle path:${newBundleInfo.path}")
        }

    }

    /**
     * Registers a handle only when creation returns a positive value; the remark must be a
     * LinkedHashMap or the cast throws.
     */
    private fun addProp(new: FuFeaturesData) {
        val newBundleInfo = new.bundle!!
        val newHandle = bundleManager.createItem(newBundleInfo.name, newBundleInfo.path)
        if (newHandle > 0) {
            propHandles[new.id] = newHandle
            propRemarks[new.id] = new.remark!! as LinkedHashMap<String, Any>
            if (new.enable) {
                bundleManager.bindItem(newHandle)
            }
            applyPropFeatures(newHandle, new)
        } else {
            Logger.e(tag, "load Prop bundle failed bundle path:${newBundleInfo.path}")
        }
    }

    /**
     * Unknown ids are ignored, so a second removal of the same id has no effect.
     */
    private fun removeProp(old: FuFeaturesData) {
        val propHandle = propHandles[old.id]
        if (propHandle != null) {
            bundleManager.destroyItem(propHandle)
            propHandles.remove(old.id)
            propRemarks.remove(old.id)
        }
    }

    /**
     * Branches on the remark's propType: types 1, 5 and 10 set orientation parameters, and any
     * other type forwards every entry of featuresData.param unchanged.
     */
    private fun applyPropFeatures(item: Int, featuresData: FuFeaturesData) {
        (featuresData.remark as LinkedHashMap<String, Any>).apply {
            if (this["propType"] == 1) {
                //水平翻转
                setItemParam(item, "is3DFlipH", 1)
                //水平翻转
                setItemParam(item, "isFlipTrack", 1)
                //水平翻转
                setItemParam(item, "isFlipLight", 1)
                // A follow value of true sets follow to 1.0 and the three is_fix axes and
                // fix_rotation to 0.0; false inverts all five. The value must be a Boolean or the
                // cast inside the render action throws.
                if (featuresData.param.containsKey("{\"thing\":\"<global>\",\"param\":\"follow\"}")) {
                    //在渲染线程中设置跟随参数
                    doRenderAction {
                        featuresData.param.apply {
                            val follow = this["{\"thing\":\"<global>\",\"param\":\"follow\"}"] as Boolean
                            setItemParam(item, "{\"thing\":\"<global>\",\"param\":\"follow\"}", if (follow) 1.0 else 0.0)
                            setItemParam(item, "{\"thing\":\"<global>\",\"param\":\"is_fix_x\"}", if (follow) 0.0 else 1.0)
                            setItemParam(item, "{\"thing\":\"<global>\",\"param\":\"is_fix_y\"}", if (follow) 0.0 else 1.0)
                            setItemParam(item, "{\"thing\":\"<global>\",\"param\":\"is_fix_z\"}", if (follow) 0.0 else 1.0)
                            setItemParam(item, "fix_rotation", if (follow) 0.0 else 1.0)
                        }
                    }
                }
            } else if (this["propType"] == 5) {
                //背景旋转，方向矫正
                setItemParam(item, "rotation_mode", renderConfig.rotationMode.toDouble())
                //背景对齐
                setItemParam(item, "bg_align_type", 1)
            } else if (this["propType"] == 10) {
                //翻转点
                if (this.containsKey("is_flip_points")) {
                    // Only the key's presence in the remark matters; the value sent is 1.0 for
                    // image or video input or the back camera, and 0.0 otherwise.
                    setItemParam(item, "is_flip_points", if (renderConfig.externalInputType == ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE
                            || renderConfig.externalInputType == ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO
                            || renderConfig.cameraFacing == CameraFacing.CAMERA_BACK
                    ) 1.0 else 0.0)
                }
                //水平翻转
                if (this.containsKey("is3DFlipH")) {
                    setItemParam(item, "is3DFlipH", 1.0)
                }
                //强制竖屏
                if (this.containsKey("force_portrait")) {
                    // The remark value must be an Int for this cast to succeed.
                    val v = this["force_portrait"] as Int
                    setItemParam(item, "force_portrait", v)
                }
            } else {
                //其他道具效果
                for (entry in featuresData.param) {
                    setItemParam(item, entry.key, entry.value)
                }
            }
        }
    }

    /**
     * Runs each dequeued request; actions other than these four are ignored, and ADD, REMOVE and
     * REPLACE need non-null features data or the assertions throw.
     */
    override fun handleQueue(queue: QueueModel.FeatureQueue) {
        when (queue.type) {
            QueueModel.Action.ADD -> addProp(queue.featuresData!!)
            QueueModel.Action.REMOVE -> removeProp(queue.featuresData!!)
            QueueModel.Action.REPLACE -> replaceProp(queue.featuresData!!, queue.replaceFeaturesData!!)
            QueueModel.Action.UNIT -> queue.unit?.invoke()
            else -> {
            }
        }
    }

    fun addFeatures(fuFeaturesData: FuFeaturesData) {
        enqueue(QueueModel.FeatureQueue(QueueModel.Action.ADD, fuFeaturesData))
    }

    fun removeFeatures(fuFeaturesData: FuFeaturesData) {
        enqueue(QueueModel.FeatureQueue(QueueModel.Action.REMOVE, fuFeaturesData))
    }

    fun updateFlipPoints() {
        // Keys of propHandles are feature ids, used to find the matching remark; only types 5 and
        // 10 are refreshed, with the same rules as in applyPropFeatures.
        for ((busy, handle) in propHandles) {
            propRemarks[busy]?.apply {
                if (this["propType"] == 5) {
                    //背景旋转，方向矫正
                    setItemParam(handle, "rotation_mode", renderConfig.rotationMode.toDouble())
                } else if (this["propType"] == 10) {
                    //翻转点
                    if (this.containsKey("is_flip_points")) {
                        setItemParam(handle, "is_flip_points", if (renderConfig.externalInputType == ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE
                                || renderConfig.externalInputType == ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO
                                || renderConfig.cameraFacing == CameraFacing.CAMERA_BACK
                        ) 1.0 else 0.0)
                    }
                }
            }
        }
    }

    /**
     * Narrower than updateFlipPoints: only propType 5 items receive the current rotation_mode.
     */
    fun updateRotationMode() {
        for ((busy, handle) in propHandles) {
            propRemarks[busy]?.apply {
                if (this["propType"] == 5) {
                    //背景旋转，方向矫正
                    setItemParam(handle, "rotation_mode", renderConfig.rotationMode.toDouble())
                }
            }
        }
    }
}

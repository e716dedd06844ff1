/*
 * Stateless class that can only be obtained through create, which returns a new instance on each
 * call.
 */
package com.tormero.photoeditor.model.holder;

public class HolderFactory {
    /** 私有构造函数，避免外部调用 */
    private HolderFactory() {}

    /** 创建实例 */
    public static HolderFactory create() { return new HolderFactory(); }
}

/*
 * Uses every PermissionAdapter default unchanged; create returns it when none of the RomUtils
 * checks match.
 */
package com.tormero.gallery.module.permission;

public class DefaultAdapter extends PermissionAdapter {
}

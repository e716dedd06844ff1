/*
 * Adds nothing to PermissionAdapter, so it inherits all of that class's behaviour unchanged.
 */
package com.tormero.gallery.module.permission;

public class QikuAdapter extends PermissionAdapter {

}

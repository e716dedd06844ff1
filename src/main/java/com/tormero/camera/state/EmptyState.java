/*
 * Carries no fields or methods, so an instance holds no state.
 */
package com.tormero.camera.state;

public class EmptyState {
}

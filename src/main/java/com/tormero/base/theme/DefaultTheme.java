/*
 * Concrete theme that keeps every BaseTheme default; DefaultThemeProvider hands it out.
 */
package com.tormero.base.theme;

class DefaultTheme extends BaseTheme {

}

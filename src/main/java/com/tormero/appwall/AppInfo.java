/*
 * Holds the display and download details of one promoted app as mutable fields, each set on its
 * own through a setter. isValid tells whether the four fields needed to show and open the entry
 * are present. getReferrer turns the two tracking values into a query-string suffix.
 */
package com.tormero.appwall;

public class AppInfo {

  private String iconUrl;
  private String appName;
  private String downloadUrl;
  private String packageName;
  private String description;
  private String utmSource;
  private String utmCampaign;
  /**
   * Flags copied as given by whoever fills the entry; nothing here derives them from the other
   * fields.
   */
  private boolean clickable;
  private boolean showIcon;
  private boolean showBadge;
  private boolean installed;
  private String category;

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setShowIcon(boolean showIcon) {
    this.showIcon = showIcon;
  }

  public boolean isShowIcon() {
    return showIcon;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setShowBadge(boolean showBadge) {
    this.showBadge = showBadge;
  }

  public boolean isShowBadge() {
    return showBadge;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setClickable(boolean clickable) {
    this.clickable = clickable;
  }

  public boolean isClickable() {
    return clickable;
  }

  public AppInfo() {

  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setInstalled(boolean isInstalled) {
    this.installed = isInstalled;
  }

  public String getAppName() {
    return appName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getDescription() {
    return description;
  }

  public void setUtmSource(String utmSource) {
    this.utmSource = utmSource;
  }

  public String getCategory() {
    return category;
  }

  public void setUtmCampaign(String utmCampaign) {
    this.utmCampaign = utmCampaign;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * Only icon URL, app name, download URL and package name are required; description, category,
   * tracking values and the flags may stay unset.
   */
  public boolean isValid() {
    return iconUrl != null &&
        appName != null &&
        downloadUrl != null &&
        packageName != null;
  }

  /**
   * Returns a referrer parameter, already percent-encoded, to append to a URL, or an empty string
   * when either tracking value is null. Example: source "wall" and campaign "x" give
   * "&referrer=utm_source%3Dwall%26utm_campaign%3Dx", where %3D and %26 encode = and &. The two
   * values are concatenated as given.
   */
  public String getReferrer() {
    return utmSource != null && utmCampaign != null ?
        "&referrer=utm_source%3D" + utmSource + "%26utm_campaign%3D" + utmCampaign
        : "";
  }
}

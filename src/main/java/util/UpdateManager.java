package util;

/**
 * The side menu's update checker; the version check itself runs through appinf!checkVersion.
 */
public class UpdateManager {
}

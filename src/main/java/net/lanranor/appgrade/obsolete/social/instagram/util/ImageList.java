/*
 * Holds one static list of Image objects that the whole process shares.
 */
package net.lanranor.appgrade.obsolete.social.instagram.util;

import java.util.ArrayList;

public class ImageList {

	public static ArrayList<Image> imageList = new ArrayList<Image>();

}

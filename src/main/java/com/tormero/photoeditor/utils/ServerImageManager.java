/*
 * Builds a grouped list of downloadable images from the server_images.xml asset and keeps it in a
 * static list. getInstance creates one instance on first use, whose constructor loads the list,
 * and loadImageList can reload it directly. The list holds a -1 header and a top section with the
 * first two images of each imageFolder, then each group's header and images. countImagesBefore and
 * findGroupIndex read the group indices on the entries to map a list position back to a group.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;

import com.tormero.photoeditor.entity.ServerImage;
import com.tormero.photoeditor.model.download.DownloadUrls;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerImageManager {
    private static List<ServerImage> images;
    private static ServerImageManager instance;

    private ServerImageManager(Context context) {

        loadImageList(context);
    }

    private static ServerImage buildServerImage(String path, String folder, String image) {
        ServerImage serverImage = new ServerImage();
        serverImage.setFolder(folder);
        // With path "p/", folder "3" and image "x", the download is host+"p/3/x/x.zip" and the
        // thumb is host+"p/3/x/thumb"; the save and unzip paths both sit under imagePath plus
        // folder and differ only in the flag passed to getFileName.
        serverImage.setDownloadPath(DownloadUrls.cdnEditHost + path + folder + "/" + image + "/" + image + ".zip");
        serverImage.setSavePath(DownloadUrls.imagePath + folder + "/" + FileUtils.getFileName(serverImage.getDownloadPath(), true));
        serverImage.setUnzipPath(DownloadUrls.imagePath + folder + "/" + FileUtils.getFileName(serverImage.getDownloadPath(), false));
        serverImage.setThumb(DownloadUrls.cdnEditHost + path + folder + "/" + image + "/thumb");
        return serverImage;
    }

    public static ServerImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerImageManager(context.getApplicationContext());
        }
        return instance;
    }

    private static List<ServerImage> parseImageList(InputStream inputStream) {
        List<ServerImage> list = new ArrayList<>();
        List<ServerImage> topList = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            String folder = "";
            String path = "";
            ServerImage colorImage;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (nodeName != null && nodeName.equals("group")) {
                            // These values apply to every imageFolder after this group until the
                            // next group element.
                            folder = parser.getAttributeValue(null, "folder");
                            path = parser.getAttributeValue(null, "parentPath");

                        }
                        if (nodeName != null && nodeName.equals("imageFolder")) {
                            colorImage = new ServerImage();
                            colorImage.setLine(true);
                            // folder must be an integer string, since it becomes the group index.
                            colorImage.setGroupIndex(Integer.parseInt(folder));
                            list.add(colorImage);
                            // Only the whole text is trimmed, so spaces around commas stay part of
                            // the image names.
                            String[] thumbFolderArray = parser.nextText().trim().split(",");
                            for (int i = 0; i < thumbFolderArray.length; i++) {
                                // The first two names also get a separate copy with group index -1
                                // for the top section.
                                if (i < 2) {
                                    ServerImage image = buildServerImage(path, folder, thumbFolderArray[i]);
                                    image.setGroupIndex(-1);
                                    topList.add(image);
                                }
                                ServerImage image = buildServerImage(path, folder, thumbFolderArray[i]);
                                image.setGroupIndex(Integer.parseInt(folder));
                                list.add(image);
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // On a parser or I/O error the partial list is dropped and images becomes null.
            return null;
        }
        // Top entries go in front first, then the -1 header goes before them, so the list starts
        // with the header, then the top entries, then the groups in file order.
        list.addAll(0, topList);
        ServerImage colorImage = new ServerImage();
        colorImage.setLine(true);
        colorImage.setGroupIndex(-1);
        list.add(0, colorImage);
        return list;
    }

    public static void loadImageList(Context context) {
        try (InputStream inputStream = context.getAssets().open("server_images.xml")) {
            images = parseImageList(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: folder "0" with a,b,c and folder "1" with d give header -1, a,b,d, header 0, a,b,c,
     * header 1, d; entries below 0 number 4 and entries below 1 number 8, the position of each
     * group's header.
     */
    public int countImagesBefore(int groupIndex) {
        int count = 0;
        for (ServerImage image : images) {
            if (image.getGroupIndex() < groupIndex) {
                count++;
            }
        }
        return count;
    }

    public List<ServerImage> getImages() {
        return images;
    }

    public int findGroupIndex(int position) {
        int currentIndex = -1;
        // Keeps the last index from -1 to 2 whose count does not exceed position; with the example
        // above, position 5 passes -1 (0) and 0 (4) but fails 1 (8), giving 0.
        for (int i = -1; i <= 2; i++) {
            if (position >= countImagesBefore(i)) {
                currentIndex = i;
            } else {
                break;
            }
        }
        return currentIndex;
    }
}

/*
 * Checks download naming with no network. The same relative path under the oss and cdn edit hosts
 * must hash and map to one local file. For a background group, the resolver built from
 * backgroundPath plus the group name must give the same paths, in the same order, as
 * FileUtils.buildDownloadPaths with 0 as its last argument.
 */
package com.tormero.photoeditor.model.download;

import static org.junit.Assert.assertEquals;


import com.google.gson.Gson;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadPathsTest {

    @Test
    public void cdnAndOssAddressesOfOneFileShareItsName() {
        String path = "background/pastel/bg1.png";
        // Equal hashes and equal file paths mean a file downloaded through either host is found
        // under one name.
        assertEquals(DownloadHelper.hashCodeNormalized(DownloadUrls.ossEditHost + path),
                DownloadHelper.hashCodeNormalized(DownloadUrls.cdnEditHost + path));
        assertEquals(DownloadHelper.getFilePath(DownloadUrls.ossEditHost + path),
                DownloadHelper.getFilePath(DownloadUrls.cdnEditHost + path));
    }

    @Test
    public void groupDownloadSavesEachPictureWhereTheListLooksForIt() {
        ResourceBean.GroupBean group = new Gson().fromJson(
                "{\"group_name\":\"Pastel\",\"dataList\":[{\"url\":\"background/pastel/bg1.png\"},{\"url\":\"background/pastel/bg2.png\"}]}",
                ResourceBean.GroupBean.class);
        // The prefix is the background folder joined with the group name, Pastel here.
        PrefixedUrlResolver resolver = new PrefixedUrlResolver(DownloadUrls.backgroundPath + group.getGroup_name());
        List<String> saved = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            saved.add(resolver.mapUrl(DownloadUrls.cdnEditHost + item.getUrl()));
        }
        // List equality checks the order too, so both sides must walk dataList the same way.
        assertEquals(FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 0), saved);
    }
}

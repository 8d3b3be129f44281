package com.ixrolia.reader.smartoffice.utils.convertors;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

import java.io.File;

public class Text2PdfConvertor implements Convertable {
    private String resultFilePath;

    @Override
    public String convert(File file) {
        if (ObjectUtil.isNull(file)) {
        }
        return null;
    }

    private boolean text2Pdf(String filePath) throws Exception {
        String resultFilePath = filePath + ".pdf";
        return false;
    }
}

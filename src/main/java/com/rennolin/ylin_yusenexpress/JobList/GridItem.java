package com.rennolin.ylin_yusenexpress.JobList;

/**
 * One toll-gate grid cell: an HTML title and an image as a data URI ("data:image/png;base64,...").
 */
public class GridItem {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

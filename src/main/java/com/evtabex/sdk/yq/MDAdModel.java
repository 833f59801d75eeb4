/*
 * Holds one ad, the type AdRequestListener.onSuccess delivers: identity, app details, text, image
 * size, interaction type, a click-through link and lists of video, image, click-tracking and
 * impression-tracking URLs. It is a mutable bean whose setters store what they receive and whose
 * getters return the same references, lists included. A caller that changes a returned list
 * therefore changes the model. toJson serialises the current field values with a new Gson on each
 * call.
 */
package com.evtabex.sdk.yq;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class MDAdModel implements Serializable {

    private String adId;

    private String appId;
    private String appName;
    private String appIcon; // 应用图标
    private int imageHeight;
    private int imageWidth;

    private String title;
    private String desc; // 广告描述

    /**
     * Plain int; no constants for its values are defined here.
     */
    private int interactionType; // 交互类型

    private String linkUrl; // 广告点击跳转链接

    /**
     * These lists stay null until set; nothing here supplies empty lists.
     */
    private List<String> videoUrls; // 视频链接集合
    private List<String> imageUrls; // 图片链接集合

    private List<String> clickUrls; // 点击统计链接
    private List<String> impUrls; // 展示统计链接

    /**
     * Leaves every field at its default of 0 or null.
     */
    public MDAdModel() {
    }

    public String getAdId() {
        return adId;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getDesc() {
        return desc;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public List<String> getImpUrls() {
        return impUrls;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageHeight(int imgHeight) {
        this.imageHeight = imgHeight;
    }

    public void setImageUrls(List<String> imgUrls) {
        this.imageUrls = imgUrls;
    }

    public void setImageWidth(int imgWidth) {
        this.imageWidth = imgWidth;
    }

    public void setImpUrls(List<String> impUrls) {
        this.impUrls = impUrls;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setLinkUrl(String link) {
        this.linkUrl = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    /**
     * Gson's default settings leave null fields out, so an unset title produces no "title" key;
     * lists are written as JSON arrays.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}

/*
 * Describes one ad request: which placement, how many ads, accepted image and express view sizes,
 * reward details, orientation and flags. The constructor is private, so instances come only from
 * Builder, which keeps its own copy of every value and transfers them all in build(). The built
 * slot has getters and no setters. Values never set keep Java defaults of 0, false or null,
 * because neither the builder nor build() checks anything. MDAdLoadHelper.requestAd passes the
 * slot on to MDAdRequest.
 */
package com.evtabex.sdk.yq;

public class AdSlot {
  /**
   * Ad kind codes, with 6 skipped. Nothing here ties them to a field, and setNativeAdType and
   * setSlotType take any int unchecked.
   */
  public static final int TYPE_BANNER = 1;
  public static final int TYPE_INTERACTION_AD = 2;
  public static final int TYPE_SPLASH = 3;
  public static final int TYPE_CACHED_SPLASH = 4; // 缓冲开屏
  public static final int TYPE_FEED = 5; // feed广告（信息流）
  public static final int TYPE_REWARD_VIDEO = 7; // 激励视频
  public static final int TYPE_FULL_SCREEN_VIDEO = 8; // 全屏视频
  public static final int TYPE_DRAW_FEED = 9; // 沉浸式视频
  /**
   * Share 3 and 4 with TYPE_SPLASH and TYPE_CACHED_SPLASH, so a bare value of 3 only has meaning
   * once you know which field holds it.
   */
  public static final int SLOTTYPE_NORMAL = 3;
  public static final int SLOTTYPE_INTERACTION = 4;

  private int slotType;//广告位类型

  private String codeId; //广告位id

  private int adCount;// 请求广告数量

  private boolean supportDeepLink;// 是否支持深度链接

  private int nativeAdType;//广告类型

  private int imgAcceptedWidth;//期望广告图片宽
  private int imgAcceptedHeight;//期望广告图片高
  /**
   * Set as a pair by Builder.setExpressViewAcceptedWidth and held as floats, unlike the int image
   * sizes.
   */
  private float expressViewAcceptedWidth;
  private float expressViewAcceptedHeight;

  private String mediaExtra; //扩展参数

  private boolean cancelable; // 是否可取消

  private String uerId;

  private String rewardName; // 奖励的名称

  private String rewardAmount; // 奖励数量

  private int orientation; //设置期望视频播放的方向

  /**
   * Private so that Builder.build() is the only way to make an instance.
   */
  private AdSlot() {}


  /**
   * Returns 0 when the builder never called setAdCount.
   */
  public int getAdCount() {
    return adCount;
  }

  public String getCodeId() {
    return codeId;
  }

  public float getExpressViewAcceptedHeight() {
    return expressViewAcceptedHeight;
  }

  public float getExpressViewAcceptedWidth() {
    return expressViewAcceptedWidth;
  }

  public int getImgAcceptedHeight() {
    return imgAcceptedHeight;
  }

  public int getImgAcceptedWidth() {
    return imgAcceptedWidth;
  }

  public String getMediaExtra() {
    return mediaExtra;
  }

  public int getNativeAdType() {
    return nativeAdType;
  }

  public int getOrientation() {
    return orientation;
  }

  public String getRewardAmount() {
    return rewardAmount;
  }

  public String getRewardName() {
    return rewardName;
  }

  public int getSlotType() {
    return slotType;
  }

  public String getUerId() {
    return uerId;
  }

  public boolean isCancelable() {
    return cancelable;
  }

  public boolean isSupportDeepLink() {
    return supportDeepLink;
  }

  /**
   * Setters return the builder for chaining. build() copies the current values into a new slot on
   * each call, so one builder can make several slots, and later setter calls do not change slots
   * already built.
   */
  public static class Builder {
    private String codeId4Slot; //广告位id
    private String uerId4Slot;
    private int adCount4Slot; //请求广告数量
    private float expressViewAcceptedWidth4Slot;
    private float expressViewAcceptedHeight4Slot;
    private String rewardName4Slot; // 奖励的名称
    private String rewardAmount4Slot; // 奖励数量
    private String mediaExtra4Slot; //扩展参数
    private boolean supportDeepLink4Slot;// 是否支持深度链接
    private int nativeAdType4Slot;//广告类型
    private int imgAcceptedWidth4Slot;//期望图片宽
    private int imgAcceptedHeight4Slot;//期望图片高
    private boolean cancelable4Slot; // 是否可取消
    private int orientation4Slot; //设置期望视频播放的方向
    private int slotType4Slot;

    /**
     * No validation is done: new Builder().setCodeId("x").build() yields a slot with adCount 0,
     * all sizes 0 and null reward fields.
     */
    public AdSlot build() {
      AdSlot adSlot = new AdSlot();
      adSlot.codeId = this.codeId4Slot;
      adSlot.adCount = this.adCount4Slot;
      adSlot.imgAcceptedHeight = imgAcceptedHeight4Slot;
      adSlot.imgAcceptedWidth = imgAcceptedWidth4Slot;
      adSlot.mediaExtra = mediaExtra4Slot;
      adSlot.expressViewAcceptedHeight = expressViewAcceptedHeight4Slot;
      adSlot.expressViewAcceptedWidth = expressViewAcceptedWidth4Slot;
      adSlot.nativeAdType = nativeAdType4Slot;
      adSlot.orientation = orientation4Slot;
      adSlot.rewardAmount = this.rewardAmount4Slot;
      adSlot.rewardName = this.rewardName4Slot;
      adSlot.supportDeepLink = supportDeepLink4Slot;
      adSlot.uerId = this.uerId4Slot;
      adSlot.cancelable = cancelable4Slot;
      adSlot.slotType = slotType4Slot;
      return adSlot;
    }

    public Builder setAdCount(int adCount) {
      this.adCount4Slot = adCount;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable4Slot = cancelable;
      return this;
    }

    public Builder setCodeId(String codeId) {
      this.codeId4Slot = codeId;
      return this;
    }

    /**
     * Despite the name, sets both width and height in one call.
     */
    public Builder setExpressViewAcceptedWidth(float width, float height) {
      this.expressViewAcceptedWidth4Slot = width;
      this.expressViewAcceptedHeight4Slot = height;
      return this;
    }

    /**
     * Width and height are stored as given, with no range or sign check.
     */
    public Builder setImgAcceptedSize(int width, int height) {
      this.imgAcceptedWidth4Slot = width;
      this.imgAcceptedHeight4Slot = height;
      return this;
    }

    public Builder setMediaExtra(String mediaExtra) {
      this.mediaExtra4Slot = mediaExtra;
      return this;
    }

    public Builder setNativeAdType(int nativeAdType) {
      this.nativeAdType4Slot = nativeAdType;
      return this;
    }

    public Builder setOrientation(int orientation) {
      this.orientation4Slot = orientation;
      return this;
    }

    public Builder setRewardAmount(String rewardAmount) {
      this.rewardAmount4Slot = rewardAmount;
      return this;
    }

    public Builder setRewardName(String rewardName) {
      this.rewardName4Slot = rewardName;
      return this;
    }

    public Builder setSlotType(int slotType) {
      this.slotType4Slot = slotType;
      return this;
    }

    public Builder setSupportDeepLink(boolean supportDeepLink) {
      this.supportDeepLink4Slot = supportDeepLink;
      return this;
    }

    public Builder setUerId(String uerId) {
      this.uerId4Slot = uerId;
      return this;
    }
  }
}

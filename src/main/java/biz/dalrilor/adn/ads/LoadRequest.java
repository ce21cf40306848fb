/*
 * Holds the settings for one image load: where the image comes from, the target and its size, fade
 * animation, placeholder and error drawables, tracking flags, creation time and priority. All
 * fields are public and mutable, so callers fill them in directly. describeSource reads sourceType
 * to choose which source field to report.
 */
package biz.dalrilor.adn.ads;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 图像加载请求参数
 */
public class LoadRequest {
    
    // 基础信息
    public String url; // 图片URL
    public int resourceId; // 资源ID
    public File file; // 本地文件
    public SourceType sourceType; // 数据源类型
    
    public LoadTarget target;
    /**
     * Both sizes start at -1, a value no real pixel size takes.
     */
    public int targetWidth = -1;
    public int targetHeight = -1;
    
    public boolean animate = false;
    public int fadeAnimResId;
    public boolean animationOverridden = false;
    public ImageTransformation transformation = null;
    
    public Drawable placeholder;
    public int errorResId;
    public Drawable errorDrawable;
    public Drawable customErrorDrawable;

    public boolean trackStored = false;
    public boolean trackShown = false;
    public boolean trackCallback = false;
    
    // 请求元信息
    public long createdAtMillis = System.currentTimeMillis(); // 请求创建时间
    public Priority priority = Priority.NORMAL; // 请求优先级
    
    /**
     * 数据源类型
     */
    public enum SourceType {
        NETWORK,    // 网络图片
        RESOURCE,   // 资源图片
        FILE        // 本地文件
    }
    
    /**
     * 请求优先级
     */
    public enum Priority {
        IMMEDIATE,  // 立即加载
        HIGH,       // 高优先级
        NORMAL,     // 普通优先级
        LOW         // 低优先级
    }
    
    /**
     * 获取数据源描述
     */
    public String describeSource() {
        // RESOURCE always reports resourceId; a FILE source with a null file, or any other or null
        // sourceType, falls back to the url, which prints as url=null when unset.
        if (sourceType == SourceType.RESOURCE) {
            return "resourceId=" + resourceId;
        }
        if (sourceType == SourceType.FILE && file != null) {
            return "file=" + file.getAbsolutePath();
        }
        return "url=" + url;
    }
}

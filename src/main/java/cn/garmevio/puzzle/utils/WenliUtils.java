/*
 * Loads colour, alpha, font-colour and texture lists from JSON asset files with Gson, resolves
 * drawable resource ids from file names, and finds the alpha for a chosen colour and texture.
 * findAlpha works on the loaders' results: it reads the selected colour string and texture id by
 * list position, then searches the alpha entries for that colour.
 */
package cn.garmevio.puzzle.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.ColorRGBStringArrayInfo;
import cn.garmevio.puzzle.info.FontColorICONinfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;
import cn.garmevio.utils.AssertManagerUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 壁纸（纹理）管理工具类
 */

public class WenliUtils {
    private static final String TAG = WenliUtils.class.getSimpleName();

    /**
     * 加载纹理颜色json
     * @param context
     * @param path
     * @return
     */
    public static BgColorICONinfo loadBgColorInfo(Context context, String path){
        String jsonData = AssertManagerUtils.readAssetText(context, path);
        Gson gson = new Gson();
        return gson.fromJson(jsonData, BgColorICONinfo.class);
    }

    /**
     * 加载 透明度Alpha json
     * @param context
     * @param path
     * @return
     */
    public static List<SelectAlphaInfo> loadSelectAlphaList(Context context, String path){
        String jsonData = AssertManagerUtils.readAssetText(context, path);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<SelectAlphaInfo> type at run
        // time, so Gson builds SelectAlphaInfo elements instead of generic maps.
        return gson.fromJson(jsonData, new TypeToken<List<SelectAlphaInfo>>(){}.getType());
    }

    /**
     * 加载 字体颜色json
     * @param context
     * @param path
     * @return
     */
    public static List<FontColorICONinfo> loadFontColorList(Context context, String path){
        String jsonData = AssertManagerUtils.readAssetText(context, path);
        Gson gson = new Gson();
        // Same asset-read and TypeToken pattern as the alpha list, with FontColorICONinfo
        // elements.
        return gson.fromJson(jsonData, new TypeToken<List<FontColorICONinfo>>(){}.getType());
    }

    /**
     * 加载 纹理json
     * @param context
     * @param path
     * @return
     */
    public static List<TextureICONinfo> loadTextureList(Context context, String path){
        String jsonData = AssertManagerUtils.readAssetText(context, path);
        Gson gson = new Gson();
        // Same pattern again, with TextureICONinfo elements.
        return gson.fromJson(jsonData, new TypeToken<List<TextureICONinfo>>(){}.getType());
    }

    /**
     * 剔除文件名后缀
     * @param fileNameWithPostFix
     * @return
     */
    public static String stripExtension(String fileNameWithPostFix){
        // Cuts at the last dot, so "a.b.png" gives "a.b"; the exact name "none" gives null and
        // null input throws.
        String fileName = null;
        if(fileNameWithPostFix.equals("none")){
            fileName = null;
        }else if(fileNameWithPostFix.contains(".")){
            fileName = fileNameWithPostFix.substring(0, fileNameWithPostFix.lastIndexOf("."));
        }else{
            fileName = fileNameWithPostFix;
        }
        return fileName;
    }

    /**
     * The assert only runs when assertions are enabled; getIdentifier looks up the stripped name
     * as a drawable in packageName and returns 0 when nothing matches, and exceptions are logged
     * and also give 0.
     */
    public static int getDrawableId(Resources res, String imageName, String packageName){
        //断言
        assert (res != null && !TextUtils.isEmpty(imageName)
            && !TextUtils.isEmpty(packageName));
        int drawableId = 0;
        try {
            drawableId = res.getIdentifier(stripExtension(imageName), "drawable", packageName);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }

        return drawableId;
    }

    /**
     * Both positions must be in range of their lists; a null coloresInfo leaves colorString null,
     * which matches no entry and gives 1.0.
     */
    public static float findAlpha(BgColorICONinfo coloresInfo, List<TextureICONinfo> texturesInfo, List<SelectAlphaInfo> selectAlphaInfoList, int selectColorViewPosition, int selectTextureViewPosition){
        String colorString = null;
        if(coloresInfo != null){
            List<ColorRGBStringArrayInfo> colorRGBStringArrayInfoList = coloresInfo.getColorRGBStringArray();
            colorString = colorRGBStringArrayInfoList.get(selectColorViewPosition).getColorRGBString();
        }
        String textureId = texturesInfo.get(selectTextureViewPosition).getTextureId();
        String filterTextures = "";
        String alphas = "";

        if(selectAlphaInfoList!=null){
            for (int i = 0; i < selectAlphaInfoList.size(); i++) {
                if(selectAlphaInfoList.get(i).getColor().equals(colorString)){
                    filterTextures = selectAlphaInfoList.get(i).getTextures();
                    alphas = selectAlphaInfoList.get(i).getAlphas();
                    // Splits on either the ASCII comma or the full-width comma, so entries may mix
                    // both.
                    String[] textures = filterTextures.split("(,)|(，)");
                    String[] alphasArr = alphas.split("(,)|(，)");
                    for (int j = 0; j < textures.length; j++) {
                        if(textures[j].equals(textureId)){
                            // Returns the alpha at the same index as the first matching texture.
                            // Example: textures "t1,t2", alphas "1，0.5" and textureId "t2" give
                            // 0.5; with no match the loop goes on and the default is 1.0, fully
                            // opaque.
                            return Float.parseFloat(alphasArr[j]);
                        }
                    }
                }
            }

        }
        return 1.0F;
    }
}

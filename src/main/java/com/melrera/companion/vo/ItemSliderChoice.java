/*
 * Describes one entry in a picker slider (crop, growth stage, pest or notation) with a code, a
 * name and a picture reference. The constructor decides once whether the picture is a drawable
 * resource ID or an asset. All-digit strings are kept as resource IDs, and other strings are
 * turned into asset paths by DefaultImageUtils according to the type. Pest entries may also get an
 * asset path when no picture is given, using the pest looked up by code through PestService.
 */
package com.melrera.companion.vo;

import android.content.Context;
import android.text.TextUtils;

import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;

public class ItemSliderChoice {
    public static final String OTHER = "OTHER";
    public static final String ALL = "ALL";

    public enum Type {
        CROP,
        GROWTH_STAGE,
        PEST,
        NOTATION
    }

    private Type type;
    private String code;
    private String name;
    private String picto;       // path of a picture in assets, or a drawable resource ID
    private boolean isPictoFromAssets;
    private Context mContext;
    PestService pestService;

    public ItemSliderChoice(Context pContext, Type pType, String pCode, String pName, String pPicto) {
        mContext = pContext;
        type = pType;
        code = pCode;
        name = pName;
        pestService = PestService.getInstance(pContext);
        // A non-null picto that is not all digits is an asset name; for example "42" stays a
        // resource ID (flag false), while "wheat.png" is resolved as an asset (flag true). A null
        // picto starts as false.
        isPictoFromAssets = (pPicto != null) ? !TextUtils.isDigitsOnly(pPicto) : false;
        switch (pType) {
            case CROP: picto = isPictoFromAssets? DefaultImageUtils.getCropPicturePath(pContext, pPicto) : pPicto; break;
            case GROWTH_STAGE: picto = isPictoFromAssets? DefaultImageUtils.getGrowthStagePicturePath(pContext, pPicto) : pPicto; break;
            // Notation pictos are stored unchanged even when the flag says assets, so consumers
            // get the raw string.
            case NOTATION: picto = pPicto; break;
            case PEST:
                // The asset path is used for a non-numeric picto, or for a missing picto unless
                // the code is "ALLISOK"; in the missing case the flag is forced to true so the
                // resolved default path is loaded from assets.
                if ( (pPicto != null && isPictoFromAssets) || (pPicto == null && !("ALLISOK".equals(pCode)))) {
                    isPictoFromAssets = true;
                    picto = DefaultImageUtils.getPestPicturePath(pContext, pPicto,
                            pestService.findByCode(pCode));
                } else {
                    picto = pPicto; // a drawable resource ID, or null
                }
                break;
            default:
                break;
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicto() {
        return picto;
    }

    public void setPicto(String picto) {
        this.picto = picto;
    }

    public boolean isPictoFromAssets() {
        return isPictoFromAssets;
    }

    public void setPictoFromAssets(boolean pictoFromAssets) {
        isPictoFromAssets = pictoFromAssets;
    }

}

/*
 * Turns the server's JSON update reply into an XUpdate UpdateEntity and decides whether an update
 * exists by comparing version names with the installed app. parseJson reads the "data" object only
 * when "success" is "T" in any case, and otherwise returns null. It then cleans the description
 * text, builds the download URL from Common.apkUrl plus the file name, and asks compareVersion for
 * the update flag. Parsing is synchronous, so the callback overload of parseJson is left empty.
 */
package com.tools.xupdate.custom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tools.Common;
import com.tools.helpers.HelperMethod;
import com.tools.utils.RegexUtil;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import org.json.JSONObject;

public class CustomUpdateParser implements IUpdateParser {

    private Context context;

    public CustomUpdateParser(Context context){
        this.context = context;
    }

    /**
     * 解析Json，获取版本更新信息
     */

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        JSONObject response = new JSONObject(json);
        String success = response.getString("success");
        // Any other value, including "t"'s opposite "F", yields null rather than an entity with no
        // update.
        if(!success.equalsIgnoreCase("T")){
            return null;
        }
        JSONObject data = response.getJSONObject("data");
        String newVersion = data.getString("versionNum");
        String[] arrVersion = newVersion.split("\\.");

        UpdateEntity updateEntity = new UpdateEntity();
        updateEntity.setForce(false);
        updateEntity.setIsIgnorable(false);
        // The code is the first dot-separated part when it is numeric, so "2.1.3" gives 2 and
        // "v2.1" or an empty part gives 0.
        updateEntity.setVersionCode(arrVersion.length > 0 && RegexUtil.isNum(arrVersion[0]) ? Integer.valueOf(arrVersion[0]) : 0);
        updateEntity.setVersionName(newVersion);
        updateEntity.setUpdateContent(dealString(data.getString("appFunction")));
        // appFilePack is only the file part and is appended as-is to the shared base URL.
        updateEntity.setDownloadUrl(Common.apkUrl + data.getString("appFilePack"));
        updateEntity.setSize((long) HelperMethod.dealDouble(data, "appSize"));
        // The update flag comes from comparing version names, not the version code set above.
        updateEntity.setHasUpdate(compareVersion(updateEntity));
        return updateEntity;
    }

    /**
     * Compares installed and new names part by part as integers, treating a missing part as 0. For
     * example, installed "1.2" against new "1.2.1" ties on 1 and 2, then 1 > 0 gives true, and new
     * "1.9" against installed "1.10" gives false because 9 < 10. A non-numeric part or a package
     * lookup failure throws, and that is caught and returns false.
     */
    private boolean compareVersion(UpdateEntity updateEntity) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName() , 0);
            int versionCode = pInfo.versionCode;
            String versionName = pInfo.versionName;
            int newVersionCode = updateEntity.getVersionCode();
            String newVersionName = updateEntity.getVersionName();

            if(TextUtils.isEmpty(versionName) || TextUtils.isEmpty(newVersionName)){
                return false;
            }else{
                String[] arrOld = versionName.split("\\.");
                String[] arrNew = newVersionName.split("\\.");
                for(int i = 0; i < arrOld.length || i < arrNew.length; i++){
                    int oldV = i < arrOld.length ? Integer.valueOf(arrOld[i]) : 0;
                    int newV = i < arrNew.length ? Integer.valueOf(arrNew[i]) : 0;
                    if(newV > oldV) return true;
                    if(newV < oldV) return false;
                }
                // Equal versions, such as "1.2" and "1.2.0", are not an update.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String dealString(String oldStr){
        // "</p><p>" is replaced before the single tags so a paragraph break becomes one newline
        // instead of two; "\\n" turns the two-character escape text into a real newline.
        return oldStr.replace("\\n", "\n")
                .replace("</p><p>", "\n")
                .replace("<p>", "\n")
                .replace("</p>", "\n");
    }

    /**
     * @return true 为异步解析版本更新数据，必须重写{@link IUpdateParser#parseJson(String, IUpdateParseCallback)}
     * false 为同步解析版本更新数据，必须重写{@link IUpdateParser#parseJson(String)}
     */

    @Override
    public boolean isAsyncParser() {
        return false;
    }

    /**
     * 异步解析版本数据
     *
     * @param json        后台返回的数据（json格式）
     * @param callback    解析结果回调
     */

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
    }
}

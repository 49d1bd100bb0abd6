/*
 * Holds one smart-device action (type, flag, name, code, two icon resource ids, an on/off state
 * and an int value) and turns type and flag into two display strings. getTypeFlag gives a
 * path-style label naming the device and its function, and getFlagOrder gives a short status
 * sentence that also depends on isChecked. Both call type.equals, so type must be non-null, while
 * flag is only compared after an emptiness check.
 */
package com.jalvovik.extend.models.single;

import android.text.TextUtils;

/**
 * 自定义数据源（模式、空调、灯光）
 */
public class SmartModel {

    /**
     * Compared as the text "1", "2" or "3" by the two string builders; any other value falls to
     * their unknown branches.
     */
    private String type;//设备类型：模式、空调等
    private String flag;//所属动作：打开空调、环境模式等
    private String name;//所属名称
    private String code;//编号
    private int iconSelect;//选中时图片（资源文件ID）
    private int iconNormal;//正常时图片（资源文件ID）

    //设备开关状态
    private boolean isChecked = false;
    //参数值
    private int value = 0;

    public SmartModel() {
        this.type = "";
        this.flag = "";
        this.name = "";
        this.code = "";
        this.iconSelect = 0;
        this.iconNormal = 0;
    }

    /**
     * Code and icons default to empty and 0, while type, flag and name are stored as given, even
     * if null.
     */
    public SmartModel(String type, String flag, String name) {
        this.type = type;
        this.flag = flag;
        this.name = name;
        this.code = "";
        this.iconSelect = 0;
        this.iconNormal = 0;
    }

    public SmartModel(String type, String flag, String name, int iconSelect, int iconNormal) {
        this.type = type;
        this.flag = flag;
        this.name = name;
        this.code = "";
        this.iconSelect = iconSelect;
        this.iconNormal = iconNormal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIconSelect() {
        return iconSelect;
    }

    public void setIconSelect(int iconSelect) {
        this.iconSelect = iconSelect;
    }

    public int getIconNormal() {
        return iconNormal;
    }

    public void setIconNormal(int iconNormal) {
        this.iconNormal = iconNormal;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 此处是具体展示数据全路径
     *
     * @return
     */
    public String getTypeFlag() {
        //设备名
        StringBuffer sb = new StringBuffer();
        // The raw type code always leads, so an unknown type still shows its code, for example
        // "7：" followed by the unknown-device label.
        sb.append(type + "：");
        //具体动作
        if (type.equals("1")) {
            sb.append("空调");
            // An empty or null flag stops after the device label, with no arrow part.
            if (!TextUtils.isEmpty(flag)) {
                sb.append(" --> " + flag + "：");
                // Example: type "1" with flag "2" gives "1：", the device label, " --> 2：" and the
                // label for flag 2.
                if (flag.equals("0")) {
                    sb.append("开关");
                } else if (flag.equals("1")) {
                    sb.append("温度");
                } else if (flag.equals("2")) {
                    sb.append("风速");
                } else if (flag.equals("3")) {
                    sb.append("制热");
                } else if (flag.equals("4")) {
                    sb.append("制冷");
                } else {
                    sb.append("未知功能");
                }
            }
        } else if (type.equals("2")) {
            sb.append("灯光");
            if (!TextUtils.isEmpty(flag)) {
                sb.append(" --> " + flag + "：");
                if (flag.equals("0")) {
                    sb.append("开关");
                } else if (flag.equals("1")) {
                    sb.append("车门");
                } else if (flag.equals("2")) {
                    sb.append("顶灯");
                } else if (flag.equals("3")) {
                    sb.append("氛围");
                } else {
                    sb.append("未知功能");
                }
            }
        } else if (type.equals("3")) {
            sb.append("模式");
            if (!TextUtils.isEmpty(flag)) {
                sb.append(" --> " + flag + "：");
                // Mode flags start at 1, so flag "0" here ends in the unknown-mode label.
                if (flag.equals("1")) {
                    sb.append("欢迎");
                } else if (flag.equals("2")) {
                    sb.append("睡眠");
                } else if (flag.equals("3")) {
                    sb.append("阅读");
                } else {
                    sb.append("未知模式");
                }
            }
        } else {
            sb.append("未知设备");
        }
        return sb.toString();
    }

    /**
     * Returns a status sentence, or an empty string when flag is empty, type is not "1" to "3", or
     * the flag has no branch, such as type "2" with flag "4"; value is never read.
     */
    public String getFlagOrder() {
        //具体动作
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(flag)) {
            if (type.equals("1")) {//空调
                if (flag.equals("0")) {
                    sb.append("空调");
                    // Which of the two state words is appended depends only on isChecked.
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("1")) {
                    // Temperature and fan-speed entries ignore isChecked and value and always
                    // report the setting as done.
                    sb.append("空调");
                    sb.append("温度");
                    sb.append("已设置");
                } else if (flag.equals("2")) {
                    sb.append("空调");
                    sb.append("风速");
                    sb.append("已设置");
                } else if (flag.equals("3")) {
                    // Heating and cooling entries likewise ignore isChecked and always read as
                    // switched on.
                    sb.append("空调");
                    sb.append("制热");
                    sb.append("模式");
                    sb.append("已开启");
                } else if (flag.equals("4")) {
                    sb.append("空调");
                    sb.append("制冷");
                    sb.append("模式");
                    sb.append("已开启");
                }
            } else if (type.equals("2")) {//灯光
                if (flag.equals("0")) {
                    sb.append("灯光");
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("1")) {
                    sb.append("车门灯");
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("2")) {
                    sb.append("顶灯");
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("3")) {
                    sb.append("氛围灯");
                    sb.append(isChecked ? "已关闭" : "已开启");
                }
            } else if (type.equals("3")) {//模式
                // As in getTypeFlag, modes have no flag "0", so that case yields an empty string
                // here.
                if (flag.equals("1")) {
                    sb.append("欢迎");
                    sb.append("模式");
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("2")) {
                    sb.append("睡眠");
                    sb.append("模式");
                    sb.append(isChecked ? "已关闭" : "已开启");
                } else if (flag.equals("3")) {
                    sb.append("阅读");
                    sb.append("模式");
                    sb.append(isChecked ? "已关闭" : "已开启");
                }
            }
        }
        return sb.toString();
    }
}

package com.symedor.survey.fragment;

import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.entity.ResultEvaluateList;

import java.util.ArrayList;

/**
 * <p/>
 * 注释：图表界面填写筛选条件后的点击确定的回调
 */
public interface CheckedListener {
    /**
     * 管理员端确认按钮的回调
     *
     * @param isVertical 是否是跨年
     * @param semesters  学期列表
     * @param statobjs   统计对象列表
     * @param colleges   学院列表
     * @param majors     专业列表
     * @param grades     年级列表
     */
    public void onAdminChecked(boolean isVertical, ArrayList<CommonDataList.CommonData> semesters, ArrayList<CommonDataList.CommonData> statobjs,
                               ArrayList<CommonDataList.CommonData> colleges, ArrayList<CommonDataList.CommonData> majors, ArrayList<CommonDataList.CommonData> grades);

    /**
     * 老师端确定按钮回调
     *
     * @param isVertical   是否跨年
     * @param statObj      统计对象
     * @param scopeObj     统计范围
     * @param sqid         问卷ID
     * @param evaluate     评估表信息
     */
    public void onTeacherChecked(boolean isVertical, CommonDataList.CommonData statObj, CommonDataList.CommonData scopeObj, String sqid, ResultEvaluateList.Evaluate evaluate);
}

/*
 * Groups care moments for display: each DataBeanModel pairs a group name with the list of
 * QueryCareMomentApi moment entries shown under it, and the outer class only nests that type.
 */
package com.belriria.keeperclient.http.api;

import java.util.List;

/**
 * desc   : 护理瞬间按日期分组
 */
public final class VideoModel {

    public static final class DataBeanModel {

        /** 分组名：昨天 / 今天 */
        private String groupName;
        /**
         * Null until setChilds is called; getChilds returns this same list object.
         */
        private List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> childs;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> getChilds() {
            return childs;
        }

        public void setChilds(List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> childs) {
            this.childs = childs;
        }
    }
}

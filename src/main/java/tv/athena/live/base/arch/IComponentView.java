package tv.athena.live.base.arch;

import androidx.collection.ArrayMap;

/**
 * A component view is set up once and then given its view model.
 */
public interface IComponentView<VM extends IComponentViewModel> {

    /**
     * 业务组件 View 初始化
     *
     * @param initParams 初始化参数
     */
    void init(ArrayMap<String, Integer> initParams);

    /**
     * 更新绑定 ViewModel
     *
     * @param vm ViewModel
     */
    void bindViewModel(VM vm);
}

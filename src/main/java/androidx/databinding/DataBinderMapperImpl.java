/*
 * The constructor registers the wallet module's mapper, and MergedDataBinderMapper then asks every
 * registered mapper when a layout needs its binding class.
 */
package androidx.databinding;

/**
 * What the data-binding compiler generates in every app: DataBindingUtil's static initializer
 * creates it. The app's module mapper brings in the dataprivacy, permissions and adapters mappers
 * through its collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new eu.norvitix.wallet.DataBinderMapperImpl());
    }
}

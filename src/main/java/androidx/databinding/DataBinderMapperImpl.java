package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name: the data-binding compiler normally writes it into
 * the app. It merges the app's own mapper, com.belretix.mobile.DataBinderMapperImpl, with the
 * mappers that one collects as its dependencies (the base adapters library's), so a layout id or a
 * root view tag is answered by whichever mapper knows it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.belretix.mobile.DataBinderMapperImpl());
    }
}

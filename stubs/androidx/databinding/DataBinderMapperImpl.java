// Stand-in for androidx.databinding.DataBinderMapperImpl, the merged mapper that the data binding
// compiler generates for an app (there is no binding compiler here): it holds the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evrivel.realityscan.DataBinderMapperImpl());
    }
}

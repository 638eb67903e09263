package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates by this exact name. It merges the app's own mapper with
 * the mappers that one lists in collectDependencies (here the base adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new go.socialchains.app.DataBinderMapperImpl());
  }
}

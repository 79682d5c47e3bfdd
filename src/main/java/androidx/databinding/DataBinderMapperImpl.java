package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new kr.co.selvobex.sugarwallet.DataBinderMapperImpl());
  }
}

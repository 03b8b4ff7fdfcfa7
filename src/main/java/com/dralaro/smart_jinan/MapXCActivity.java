package com.dralaro.smart_jinan;

/**
 * 行程地图：行程的全部单元（"info" 列表）作为标注，同 MapDActivity
 */
public class MapXCActivity extends MapDActivity {
}

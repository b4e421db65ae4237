package com.dorrafen.adlib;

/**
 * Package-private native ad styles, each shape with a rotated variant.
 */
enum AdNativeType {
	SQUARE, 			//正方形样式
	SQUARE_ROTATION, 	//正方形样式(旋转)
	LONG, 		//长条形样式
	LONG_ROTATION		//长条形样式(旋转)
}

package com.altevia.DService;

import android.graphics.Bitmap;

public class Definications {
	
	/**
	 * Application의 heap size 임계값
	 */
	public static final long HEAP_SIZE_THRESHOLD = 67108864L;
	// 아래의 2개의 Flag는 가변적으로 사용해야 함.
	public static final int IMAGE_COMPRESS_QUALITY = 90;	// 이미지 압축율. 원본보다 낮은 화질로. 
	public static final Bitmap.CompressFormat IMAGE_TYPE = Bitmap.CompressFormat.JPEG;	// 이미지파일 Format을 Jpeg로.
	public static final Bitmap.CompressFormat IMAGE_TYPE_THUMBNAIL = Bitmap.CompressFormat.PNG;	// 이미지파일 Format을 png로
	/**
	 * The extension follows the format, so a change to IMAGE_TYPE carries over. Any format other
	 * than PNG maps to ".jpeg".
	 */
	public static final String IMAGE_TYPE_EXTENSION = (IMAGE_TYPE == Bitmap.CompressFormat.PNG) ? ".png" : ".jpeg";
	public static final String IMAGE_TYPE_THUMBNAIL_EXTENSION = (IMAGE_TYPE_THUMBNAIL == Bitmap.CompressFormat.PNG) ? ".png" : ".jpeg";


	
	public static final int NO_NETWORK_CONNECTED = -1;
	public static final int MOBI_NETWORK_CONNECTED = 1;
	public static final int WIFI_NETWORK_CONNECTED = 0;
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = -1;
	/**
	 * Read once, when the class loads.
	 */
	private static final Long HEAP_SIZE = Runtime.getRuntime().maxMemory();
	
	public static final String DB_NAME_LOCAL ="local.db";
}

/*
 * Groups attribute resource IDs into five public int arrays holding 3 style, 2 size, 6 color, 13
 * padding and 21 layout entries.
 */
package com.taltetro.cloud.ids;

/**
 * styleable 属性资源 ID 数组
 * */
public final class  StyleableIds{
	  /**
	   * Within each array the IDs rise by one, and together the five arrays cover 0x7f010000
	   * through 0x7f01002c without overlap.
	   */
	  public static final  int[] styleAttrs = {0x7f01001d,
			  0x7f01001e,
			  0x7f01001f};
	  
	  public static final int[] sizeAttrs = {
		    0x7f010000,
		    0x7f010001};
	  
	  public static final int[] colorAttrs = {
		    0x7f010002,
		    0x7f010003,
		    0x7f010004,
		    0x7f010005,
		    0x7f010006,
		    0x7f010007
		  };
	  
	  
	  /**
	   * Like the other arrays, this one is static final, so it is built once when the class loads.
	   */
	  public static final int[] paddingAttrs = {
		    0x7f010020
         ,  0x7f010021
		 ,  0x7f010022
         ,  0x7f010023
		 ,  0x7f010024
		 ,  0x7f010025
		 ,  0x7f010026
		 ,  0x7f010027
		 ,  0x7f010028
		 ,  0x7f010029
		 ,  0x7f01002a
		 ,  0x7f01002b
		 ,  0x7f01002c
		    };
	  
	  public static final int[] layoutAttrs = {
           0x7f010008,
		   0x7f010009,
		 0x7f01000a,
		 0x7f01000b,
		 0x7f01000c,
    	 0x7f01000d,
		 0x7f01000e,
    	 0x7f01000f,
		 0x7f010010,
		 0x7f010011,
		 0x7f010012,
		 0x7f010013,
		 0x7f010014,
		 0x7f010015,
		 0x7f010016,
		 0x7f010017,
		 0x7f010018,
		 0x7f010019,
		 0x7f01001a,
		 0x7f01001b,
		 0x7f01001c };

}

package com.quarovel.device;

import java.lang.reflect.InvocationTargetException;

/*
 * 注释描述: M1卡操作类  
 */
public abstract class Mifare {

	/**
	 * 注释描述: 卡类型
	 */
	public enum CardType {
		/** 
		 * S50卡 
		 */
		S50,
		/** 
		 * S70卡
		 */
		S70,
		/** UL卡 */
		Ultralight;
	}

	/**
	 * 注释描述: M1卡读卡模块类型
	 */
	public enum Device {
		/** RF400U模块*/
		RF400U;
	}

	/**
	 * 注释描述: 密码类型
	 */
	public enum KeyType {
		KeyA,KeyB;
	}

	/** 金额大小, 4个字节 */
	public static final int VALUE_SIZE = 4;
	
	/** 密码字段大小, 6个字节 */
	public static final int KEY_SIZE = 6;
	
	/** 读/写控制位大小，4字节 */
	public static final int ACCESS_SIZE= 4;
	
	/** ID 号大小，S50卡为4个字节，S70卡为4个字节 */
	public static final int S50_ID_SIZE = 4;
	/**
	 * Same size as S50_ID_SIZE. UL cards use the 7-byte UL_ID_SIZE instead, which matches the
	 * seven-byte maximum of getCardID.
	 */
	public static final int S70_ID_SIZE = 4;
	
	/** 控制块号, 0-3 */
	public static final int KEY_BLOCK = 3;
	
	/** S50块大小, 16个字节 */
	public static final int S50_BLOCK_SIZE = 16;
	
	/** S50扇区数，16个扇区 */
	public static final int S50_SECTOR_COUNT = 16;
	
	/** S70块大小, 16个字节 */
	public static final int S70_BLOCK_SIZE = 16;
	
	/** S70扇区数，32个扇区 */
	public static final int S70_SECTOR_COUNT = 32;
	
	/** 每个扇区的块数，四个块 */
	public static final int READABLE_BLOCKS_PER_SECTOR = 4;
	
	/** ------------------普通M1卡------------------ */
	/** ID 号大小 */
	/** S50 */
	
	protected static final int Sx0_ID_SIZE = 4;
	
	/** UL卡 */
	protected static final int UL_ID_SIZE = 7;
	
	/** 块大小 */
	protected static final int Sx0_BLOCK_SIZE = 16;
	
	/** UL卡每个扇区大小*/
	protected static final int UL_SECTOR_SIZE = 16;
	
	/** 每个扇区的块数，四个块 */
	protected static final int Sx0_BLOCKS_PER_SECTOR = 4;

	/** S50、S70每个扇区大小,4个块*/
	protected static final int Sx0_SECTOR_SIZE = Sx0_BLOCKS_PER_SECTOR*Sx0_BLOCK_SIZE;
	
	/**
	 * 注释描述: 创建M1卡操作类实例
	 * 传递参数: @param device
	 * 传递参数: @return
	 * 传递参数: @throws ClassNotFoundException
	 * 传递参数: @throws IllegalAccessException
	 * 传递参数: @throws NoSuchMethodException
	 * 传递参数: @throws InvocationTargetException  
	 */
	public static Mifare newInstance(Device device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		// Throws RuntimeException when neither source of the device package can be loaded.
		SDK sdk = SDK.getInstance();
		// The device name is appended to this class name, so RF400U loads
		// com.quarovel.device.MifareRF400U. Renaming an enum constant changes the class that is
		// loaded.
		String className = Mifare.class.getName() +device.toString();
		// The SDK factory creates the object; the cast throws ClassCastException if it is not a
		// Mifare.
		return (Mifare)sdk.newInstance(className);
		
	}

	/**
	 * 打开设备
	 */
	public abstract void open();
	
	/**
	 * 关闭设备
	 */
	public abstract void close();
	

	/**
	 * 注释描述: 寻卡
	 */
	public abstract void detectCard();
	
	/**
	 * 注释描述: 蜂鸣
	 * 传递参数: @param nTime 蜂鸣器响的时间  
	 */
	public abstract void beep(int nTime);
	
	/**
	 * 注释描述: 复位
	 */
	public abstract void reset();
	
	public abstract void halt();
	
	/**
	 * 注释描述: 设置将要操作的M1卡类型
	 * 传递参数: @param type   
	 */
	public abstract void setCardType(CardType type);
	
	/**
	 * 注释描述: 读取卡的ID号，最大长度为7个字节。
	 * 传递参数: @return 返回UID的数组  
	 */
	public abstract byte[] getCardID();
	
	/**
	 * 注释描述: 装载密码
	 * 传递参数: @param type 密码类型
	 * 传递参数: @param block 块号
	 * 传递参数: @param key 密钥  
	 */
	public abstract void loadSecKey(KeyType type, int block, byte[] key);
	
	/**
	 * 注释描述: 读取M1卡的一块数据
	 * 传递参数: @param block 块号 
	 */
	public abstract byte[] readBlock(int sector, int block);

	/**
	 * 注释描述: 向M1卡写入一块数据
	 * 传递参数: @param block 块号
	 * 传递参数: @param data 块数据  
	 */
	public abstract void writeBlock(int sector, int block,byte[] data);

	/**
	 * 注释描述: M1卡初始化值操作
	 * 传递参数: @param block
	 * 传递参数: @param value 值块的值  
	 */
	public abstract void initValue(int sector, int block, int value);

	/**
	 * 注释描述: M1卡增值操作
	 * 传递参数: @param block
	 * 传递参数: @param value 要增加的值  
	 */
	public abstract void increment(int sector, int block, int value);

	/**
	 * 注释描述: M1 卡减值操作
	 * 传递参数: @param block
	 * 传递参数: @param value 要减少的值  
	 */
	public abstract void decrement(int sector, int block, int value);

	/**
	 * 注释描述: 读MIFARE 卡内的值
	 * 传递参数: @param block 块号
	 * 传递参数: @return 值  
	 */
	public abstract int getValue(int sector, int block);

	/**
	 * 注释描述: 得到Read buf
	 * 传递参数: @return  
	 */
	public abstract byte[] getPkgRead();
	
	/**
	 * 注释描述: 得到Write buf
	 * 传递参数: @return  
	 */
	public abstract byte[] getPkgWrite();

	/**
	 * 注释描述: 密码验证
	 * 传递参数: @param blocks 需要验证的扇区
	 * 传递参数: @param dest
	 * 传递参数: @param src
	 * 传递参数: @param key 扇区密码  
	 */
	public abstract void encrypt(int blocks, byte[] dest, byte[] src, byte[] key);

}

package com.kr.common.appData;

/**
 * Description: appData抽象类
 */
public abstract class AppDataAB implements AppDataIF {
	//根据需求自行定义类变量，extends类才有的变量
}

/*
 * Declares user account calls: checking a name and password for an int result, fetching one user's
 * UserInforDto, creating, updating and deleting from a UserInforDto, and listing users with no
 * filter argument.
 */
package com.jalvetra.inf.acms.management;

import com.jalvetra.inf.acms.management.dto.UserInforDto;

import java.util.List;

public interface HessianAppUserManagerService {

	public int validateUser(String username, String pwd);

	public UserInforDto getUserInforDto(String userName);

	/**
	 * 添加用户信息
	 * 
	 * @param userInforDto
	 */
	public int createUserInfo(UserInforDto userInforDto);

	/**
	 * 修改用户信息
	 * 
	 * @param userInforDto
	 */
	public int updateUserInfo(UserInforDto userInforDto);

	/**
	 * 删除用户
	 * 
	 * @param userInforDto
	 */
	public int delUserInfo(UserInforDto userInforDto);

	public List<UserInforDto> query();
}

package com.fenmenix.alkolarm.api.response;

import com.fenmenix.alkolarm.struct.HistoryInfoStruct;

import java.util.ArrayList;

/**
 * Description: This model is used in Get Position List.<br>
 *
 */

public class GetPositionResponse {

	public ArrayList<HistoryInfoStruct> arrResult = new ArrayList<HistoryInfoStruct>();

	public GetPositionResponse()
	{
	}


}

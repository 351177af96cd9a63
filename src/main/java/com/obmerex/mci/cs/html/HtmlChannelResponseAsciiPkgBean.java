/*
 * Writes a business reply as a plain text body. processResponse sends the string held under
 * "asciiPkgField" in the flow context, or an <error> text built from the stored TranFailException,
 * while processErrorResponse sends the exception message. Both set the charset from configuration
 * keyed by the channel's system id, print the text for debugging and close the writer, so nothing
 * more can be written to the response afterwards.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.base.CTEConstance;
import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.KeyedCompoundedElement;
import com.obmerex.cte.base.TranFailException;
import com.obmerex.cte.clientserver.ChannelEntity;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ASCII应答报文处理Bean
  */
public class HtmlChannelResponseAsciiPkgBean extends HtmlChannelResponsePageBean{
	/**
	 * 业务应答处理
	 */
	 public void processResponse( ChannelEntity channelEntity )throws Exception {
	   HttpServletResponse response = (HttpServletResponse)channelEntity.getChannelResponse();
	   Context context = (Context)channelEntity.getActionFlowContext();
	   String xmlStr = null;
	   try{
	   	 xmlStr = (String) context.getValueAt( "asciiPkgField" );
	   }catch(Exception e){
	   	xmlStr = "<error>ErrorMessage:not define reply ascc String.</error>";
	   }
	   if( xmlStr==null ) xmlStr="";
	   // A null or blank field falls through to an error text; when a TranFailException is stored
	   // under "CTEException" its code and display message fill it, otherwise a fixed "no response
	   // text" message is used.
	   if (xmlStr.trim().length()==0) {
		   TranFailException et = (TranFailException) context.getValueAt("CTEException");
		   if (et != null) {
			   xmlStr = "<error>ErrorCode:" + et.getErrorCode() 
			                    + "\nErrorMessage:" + et.getDisplayMessage() + "</error>";
		   }else{ 
			   xmlStr = "<error>ErrorMessage:no response text</error>";
		   }
	   }
	   //设置页面编码
	   String netType="";
	   String encoding = "GB2312";
	   try{
	   	 // netType is the context value under the key named by the setting CTPKey.systemId; if
	   	 // that lookup throws it stays "", so the encoding key becomes plain
	   	 // "sessionCfg.encoding", and if that lookup throws too GB2312 is kept.
	   	 netType = (String)context.getValueAt( (String)((KeyedCompoundedElement)Configs.getSettings()).getValueAt( "CTPKey.systemId" ) );
	   }catch(Exception e){}
	   try{																		  
	   	 encoding = (String)((KeyedCompoundedElement)Configs.getSettings()).getValueAt( "sessionCfg.encoding"+netType );
	   }catch(Exception ee){}
	   response.setContentType("text/html; charset="+encoding);
	   CTEConstance.printDebugeMsg( xmlStr );
	   PrintWriter writer = response.getWriter();
	   writer.println( xmlStr );
 		 writer.flush();
		 writer.close();
	}
	/**
	 * 业务应答异常处理
	 */
	 public void processErrorResponse( ChannelEntity channelEntity , Exception exception )throws Exception {
	   HttpServletRequest request = (HttpServletRequest)channelEntity.getChannelRequest();
		 HttpServletResponse response = (HttpServletResponse)channelEntity.getChannelResponse();
		 request.setAttribute( "dse_exception" , exception );
	   String xmlStr = "";
	   if( exception!=null )xmlStr = "<error>ErrorMessage:\n"+exception.getMessage()+"</error>";
	   if( xmlStr==null ) xmlStr="";
	   // Uses the parent's setContentType, which derives the charset from the flow context in the
	   // same way as processResponse.
	   this.setContentType( channelEntity );
	   CTEConstance.printDebugeMsg( xmlStr );
	   PrintWriter writer = response.getWriter();
	   writer.println( xmlStr );
 		 writer.flush();
		 writer.close();
	}

 
}

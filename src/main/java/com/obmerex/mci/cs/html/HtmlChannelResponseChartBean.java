/*
 * Renders a JFreeChart held in the flow context as a JPEG into the response body. The chart key,
 * JPEG quality and pixel size come from a "dse_replyPage" value of the form
 * image:quality,name,width,height, or else from the context fields chartQuality, chartWidth and
 * chartHeigth with the chart stored under "chartImage". When there is no flow context nothing is
 * written.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.base.Context;
import com.obmerex.cte.clientserver.ChannelEntity;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class HtmlChannelResponseChartBean extends HtmlChannelResponsePageBean {

	
	public void processResponse( ChannelEntity channelEntity )throws Exception {
		   HttpServletRequest request = (HttpServletRequest)channelEntity.getChannelRequest();
			 HttpServletResponse response = (HttpServletResponse)channelEntity.getChannelResponse();
			 if( channelEntity.getActionFlowContext()!=null ){
				 Context context = (Context)channelEntity.getActionFlowContext();
				 // Exposes the context as "dse_operCtx", the attribute that
				 // HtmlChannelResponsePageBean.processErrorResponse reads to find the session id.
				 request.setAttribute( "dse_operCtx" , context );
			   float quality = 0;
			   String chartName = null;
			   int width = 0;
			   int height = 0;
			   String pageStr = null;
			   try{
			   	pageStr=(String)context.getValueAt( "dse_replyPage" );
			   }catch(Exception ee){}
			   // 格式: image:质量,图表名,宽,高
			   if( pageStr!=null && pageStr.trim().toLowerCase().startsWith("image:") ){
			   	// Trace for "image:0.8,sales,400,300": cutting the six-character prefix leaves
			   	// "0.8,sales,400,300", giving quality 0.8, chart key "sales", width 400 and height
			   	// 300. The value needs three commas; with fewer, indexOf returns -1 and substring
			   	// throws to the caller.
			   	pageStr = pageStr.trim().substring(6);
			   	int idx=pageStr.indexOf(",");
          quality = Float.parseFloat(pageStr.substring(0,idx));
          pageStr = pageStr.substring(idx+1);
          idx = pageStr.indexOf(",");
          chartName = pageStr.substring(0,idx);
          pageStr = pageStr.substring(idx+1);
          idx = pageStr.indexOf(",");
          width = Integer.parseInt(pageStr.substring(0 ,idx));
          height = Integer.parseInt(pageStr.substring(idx+1) );
			   }else{
			     quality = Float.parseFloat((String)context.getValueAt("chartQuality"));
			     chartName = "chartImage";
			     width = Integer.parseInt((String)context.getValueAt("chartWidth"));
			     height = Integer.parseInt((String)context.getValueAt("chartHeigth"));
			   }
         OutputStream out = response.getOutputStream();
         ChartUtilities.writeChartAsJPEG(out, quality, (JFreeChart)context.getValueAt(chartName), width, height);
         out.flush();
         out.close();
       }else return;
				
}}

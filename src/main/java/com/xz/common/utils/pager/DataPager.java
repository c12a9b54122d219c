/*
 * Holds one page of results with its page number, page size and total, and renders an HTML pager
 * whose links call the page's pagerGoto and btnPagerGoto functions. The HTML is rebuilt only in
 * setTotal, so page and size must be set before total. Setting them afterwards leaves pageHtml
 * describing the old values until setTotal runs again.
 */
package com.xz.common.utils.pager;

import java.io.Serializable;
import java.util.List;

public class DataPager<T> implements Serializable{

	private static final long serialVersionUID = -7895899192652944135L;

	private List<T> rows;//结果集
	
	private Integer page = 1;//当前页
	
	private Integer size = 20;//每页显示的记录数
	
	private Integer total = 0;//总记录数	
	
	private String pageHtml;//生成的分页html
			
	private void buildPageHtml() {
		int max = 1, next, prev;
		// max is total divided by size rounded up, and 1 when total is 0: total 45 with size 20
		// gives 2 + 1 = 3 pages, and total 40 gives 2.
		if (total > 0 && total%size==0) {
			max = (total / size);
		} else  if(total > 0 && total%size > 0){
			max = (total / size) + 1;
		}
		// A page past the end is lowered to the last page, e.g. page 5 with max 3 becomes 3, and
		// the stored field changes too.
		if(page>max) page = max;
		if (page == 1) {
			prev = 1;
		} else {
			prev = page - 1;
		}
		if (max == 1) {
			next = 1;
		} else if (max == page) {
			next = max;
		} else {
			next = page + 1;
		}
		StringBuilder html = new StringBuilder();
		html.append("<div class=\"panel-num\" maxpage=\""+max+"\">搜索相关结果共"+total+"条</div>");
		if(page==1){
			html.append("<div class=\"pagination-arrow-left\"></div>");
		}else{
			html.append("<div class=\"pagination-arrow-left\" onclick=\"pagerGoto("+prev+")\"></div>");
		}
		// With up to five pages, every number is shown and the current one gets no click handler.
		if(max<=5){
			for(int i = 1;i<(max+1);i++){
				if(i==page){
					html.append("<div class=\"pagination-num active\">"+i+"</div>");
				}else{					
					html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+i+")\">"+i+"</div>");
				}
			}
		}else if(max>=6){
			if(page==4){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto(1)\">1</div>");
			}
			if(page==5){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto(1)\">1</div>");
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto(2)\">2</div>");
			}if(page>5){//1 2 ... 4 5 [6]
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto(1)\">1</div>");
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto(2)\">2</div>");
				html.append("<div class=\"pagination-point\">...</div>");
			}if((page-1)>0){
				if((page-2)>0){
					html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+(page-2)+")\">"+(page-2)+"</div>");
				}else{
					html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+(page-1)+")\">"+(page-1)+"</div>");
				}
			}if((page-2)>0){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+(page-1)+")\">"+(page-1)+"</div>");
			}
			html.append("<div class=\"pagination-num active\" onclick=\"pagerGoto("+page+")\">"+(page)+"</div>");
			if((page+1)<=max){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+(page+1)+")\">"+(page+1)+"</div>");
			}
			if((page+2)<=max){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+(page+2)+")\">"+(page+2)+"</div>");
			}
			if((max-3)==page){
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+max+")\">"+max+"</div>");
			}if((max-3)>page){//末页前省略
				html.append("<div class=\"pagination-point\">...</div>");
				html.append("<div class=\"pagination-num\" onclick=\"pagerGoto("+max+")\">"+max+"</div>");
			}
		}
		// On the last page the right arrow has no handler; otherwise it goes to next, which is
		// page + 1 there.
		if(page==max){
			html.append("<div class=\"pagination-arrow-right\"></div>");
		}else{
			html.append("<div class=\"pagination-arrow-right\" onclick=\"pagerGoto("+next+")\"></div>");
		}
		// Carries the possibly lowered page number back with the form.
		html.append("<input type='hidden' name='page' id='pagerForm_page' value='"+page+"'></input></span>");
		html.append("<div class=\"pagination-input\">到");
		html.append("<input class=\"goPage\" type=\"text\"/>页</div>");
		html.append("<div class=\"pagination-button\" onclick=\"btnPagerGoto()\">确定</div>");
	    html.append(" ");
		html.append(" ");
		pageHtml = html.toString();
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;		
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
		buildPageHtml();
	}

	public String getPageHtml() {
		return pageHtml;
	}

	public void setPageHtml(String pageHtml) {
		this.pageHtml = pageHtml;
	}

	@Override
	public String toString() {
		return "DataPager [rows=" + rows + ", page=" + page + ", size=" + size + ", total=" + total + ", pageHtml="
				+ pageHtml + "]";
	}

}

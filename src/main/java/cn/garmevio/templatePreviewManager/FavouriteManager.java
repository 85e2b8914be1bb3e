/*
 * Keeps each template preview's local favourite flag in step with the server's favourite relation
 * list. Adding marks and saves the preview only after the server confirms, then calls the caller's
 * ActionState. Removing and clearing change and save the local records first, then send delete
 * requests whose results are ignored. Syncing fetches one page of relations and, on a background
 * thread, unmarks the local favourites and re-marks the previews that match. Every request carries
 * the uid and token read from Configure at call time.
 */
package cn.garmevio.templatePreviewManager;

import android.content.Context;

import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.SimpleReqListener;
import cn.garmevio.api.req.relation.RelationInfo;
import cn.garmevio.api.req.relation.RelationInfos;
import cn.garmevio.api.req.relation.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.utils.StringUtils;

import java.util.List;

public class FavouriteManager
{
	public static interface ActionState
	{
		public void onComplete();
	}
	
	public static boolean addFavourite(Context context, TemplatePreview preview, final ActionState state)
	{
		if(context != null && preview != null)
		{
			// If reading the id throws, trackingId stays empty and the request is still sent.
			String trackingId = "";
			
			try
			{
				trackingId = preview.getFile_tracking_id();
			}
			catch (Exception e){}
			
			// A final copy of the preview, so the anonymous listener can capture it.
			final TemplatePreview preview2 = preview;
						
			SimpleReqListener listener = new SimpleReqListener<BaseRespInfo>()
			{

				@Override
				public void onSuccess(BaseRespInfo respInfo)
				{
					// The flag is set and saved only in this success path, so a failed request
					// leaves the local record unchanged and state is never called.
					preview2.setIsFavourite(true);
					
					TemplatePreviewUtils.saveTemplatePreviewWithResources(preview2);
					
					if(state != null)
					{
						state.onComplete();
					}
				}
			};
						
			RelationReq.addRelation(Configure.getPocoUid2(), Configure.getPocoAccessToken(), RelationReq.RelationType.MY_FAVORITE, trackingId, listener);
			
			// True means the request was sent, not that it succeeded.
			return true;
		}
		
		return false;
	}
	
	public static boolean removeFavourite(Context context, TemplatePreview preview)
	{
		boolean result = false;
		
		if(context != null && preview != null)
		{	
			// The local change is saved before any network call, and whether or not the user is
			// logged in.
			preview.setIsFavourite(false);
			
			TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
		
			if(!StringUtils.isEmpty(Configure.getPocoUid2()) && !StringUtils.isEmpty(Configure.getPocoAccessToken()))
			{
				try
				{
					String trackingId = preview.getFile_tracking_id();
					// A plain listener, so the delete result is ignored.
					SimpleReqListener listener = new SimpleReqListener<BaseRespInfo>();
					RelationReq.deleteRelation(Configure.getPocoUid2(), Configure.getPocoAccessToken(), RelationReq.RelationType.MY_FAVORITE, trackingId, listener);
				}
				catch (Exception e){}
			}
			
			
			result = true;
		}
		
		return result;
	}
	
	public static boolean clearFavourites(Context context)
	{
		boolean result = false;
		
		// Loaded before the context check, so this query runs even when context is null.
		List<TemplatePreview> previews = TemplatePreviewUtils.loadFavouriteFonts();
		
		if(context != null && previews != null && previews.size() > 0)
		{
			for(TemplatePreview preview : previews)
			{
				preview.setIsFavourite(false);
				
				TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
			}
			
			SimpleReqListener listener = new SimpleReqListener();
			
			RelationReq.deleteAllRelations(Configure.getPocoUid2(), Configure.getPocoAccessToken(), RelationReq.RelationType.MY_FAVORITE, listener);
		}
		
		// Set in every case, so the method returns true even when context is null or there was
		// nothing to clear.
		result = true;
		
		return result;
	}
	
	public static boolean syncFavourites(final Context context)
	{
		// Nothing is requested unless the login refresh reports success.
		if(context != null && Configure.refreshPocoLogin())
		{
			SimpleReqListener listener = new SimpleReqListener<RelationInfos>()
			{
				@Override
				public void onSuccess(RelationInfos relationInfos)
				{
					if(relationInfos != null)
					{
						final List<RelationInfo> relations = relationInfos.getRelations();
						
						// The database rewrites run on a new thread, off the thread that delivers
						// the response.
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run()
							{
								// An empty relation list leaves the local favourites untouched
								// instead of clearing them.
								if(relations != null && relations.size() > 0)
								{
									List<TemplatePreview> favourites = TemplatePreviewUtils.loadFavouriteFonts();
									
									for(TemplatePreview item : favourites)
									{
										item.setIsFavourite(false);
										
										TemplatePreviewUtils.saveTemplatePreviewWithResources(item);
									}
									
									for(RelationInfo item : relations)
									{
										// Relations with no matching local preview are skipped.
										TemplatePreview file = TemplatePreviewUtils.findPreviewByTrackingId(false, item.getObjectId());
										
										if(file != null){
											file.setIsFavourite(true);
											
											TemplatePreviewUtils.saveTemplatePreviewWithResources(file);
										}
									}
								}
							}
						});
						
						thread.start();
					}
				}
			};
				
			// Only page 1 with up to 500 relations is requested, so favourites beyond that are not
			// marked.
			RelationReq.getRelationsPage(Configure.getPocoUid2(), Configure.getPocoAccessToken(), RelationReq.RelationType.MY_FAVORITE, 1, 500, listener);
		}
		
		return true;
	}
	
}

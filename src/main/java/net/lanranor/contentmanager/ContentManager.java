/*
 * Fetches an event's content tables from a REST API and counts how many requests it started. The
 * constructor builds one client for the event's endpoint, and every send method uses it. Each send
 * method builds RequestParams for its table, picks the paged or unpaged call, passes a
 * table-specific callback and adds one to mRequestsCount. update resets the count, requests every
 * table and then starts either the external or the internal data sync. updateEntity requests one
 * table by name.
 */
package net.lanranor.contentmanager;

import net.lanranor.contentmanager.callback.get.AdvertisementCallback;
import net.lanranor.contentmanager.callback.get.CategoryCallback;
import net.lanranor.contentmanager.callback.get.CompanyCallback;
import net.lanranor.contentmanager.callback.get.EntryCallback;
import net.lanranor.contentmanager.callback.get.HyperlinkCallback;
import net.lanranor.contentmanager.callback.get.MenuCallback;
import net.lanranor.contentmanager.callback.get.MetaCallback;
import net.lanranor.contentmanager.callback.get.OnGoingCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.PlaceCallback;
import net.lanranor.contentmanager.callback.get.ProductCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SubeventCallback;
import net.lanranor.contentmanager.callback.get.WebViewCallback;
import net.lanranor.model.User;
import net.lanranor.novadirectories.NovaSyncManager;
import net.lanranor.util.ExternalAPI;

public class ContentManager
{
  /**
   * Created once in the constructor and shared by every request this instance sends.
   */
  private RalfRequest mRequest;
  /**
   * Counts requests started, not completed; update resets it, but updateEntity adds to it without
   * a reset.
   */
  private int mRequestsCount;
	private String mEventSlug;

	public ContentManager(String eventSlug)
	{
		mEventSlug = eventSlug;
    // The endpoint ends with the event slug, so a slug of expo gives a path ending in /event/expo;
    // each ContentManager is tied to a single event.
    String endpoint = "http://api.example/api/" + "v1_1" + "/event/" + mEventSlug;
    // The cast relies on createClient returning an instance of the class passed in.
    mRequest = (RalfRequest) RestManager.createClient(endpoint, RalfRequest.class, 120);
	}

  /**
   * The result is 14 table requests plus one more when the external API branch runs; the internal
   * sync manager's requests are not counted.
   */
  public int update ()
	{
    // Reset first so the returned number covers this call only.
    mRequestsCount = 0;
    sendMetaRequest("config", false);
    sendMenuRequest("menu", false);
    // Only company, person and entry are paginated; every other table is fetched in a single
    // unpaged request.
    sendCompanyRequest("company", true);
    sendOnGoingRequest("ongoing", false);
    sendWebViewRequest("webview", false);
    sendPersonRequest("person", true);
		sendEntryRequest("entry", true);
		sendProductRequest("product", false);
		sendPlaceRequest("place", false);
		sendCategoryRequest("category", false);
		sendAdvertisementRequest("advertisement", false);
    sendSubeventRequest("subevent", false);
    sendHyperlinkRequest("hyperlink", false);
		sendQuestionRequest("question", false);

    // Runs after all table requests are started; it does not wait for their callbacks.
    syncDataWithAPI();
    
    return mRequestsCount;
	}


  /**
   * Names and pagination flags match those used by update; an unknown name does nothing, and no
   * sync runs.
   */
  public void updateEntity (String entityName)
  {
    switch(entityName)
    {
      case "config":
        sendMetaRequest("config", false);
        break;
      case "menu":
        sendMenuRequest("menu", false);
        break;
      case "company":
        sendCompanyRequest("company", true);
        break;
      case "ongoing":
        sendOnGoingRequest("ongoing", false);
        break;
      case "webview":
        sendWebViewRequest("webview", false);
        break;
      case "person":
        sendPersonRequest("person", true);
        break;
      case "entry":
        sendEntryRequest("entry", true);
        break;
      case "product":
        sendProductRequest("product", false);
        break;
      case "place":
        sendPlaceRequest("place", false);
        break;
      case "category":
        sendCategoryRequest("category", false);
        break;
      case "advertisement":
        sendAdvertisementRequest("advertisement", false);
        break;
      case "subevent":
        sendSubeventRequest("subevent", false);
        break;
      case "hyperlink":
        sendHyperlinkRequest("hyperlink", false);
        break;
      case "question":
        sendQuestionRequest("question", false);
        break;
    }
  }

	private void syncDataWithAPI ()
	{
    // The external branch syncs through NovaSyncManager and then sends its own paged participant
    // request through the person call.
    if (ExternalAPI.isExternalAPI())
    {
      NovaSyncManager novaSyncManager = new NovaSyncManager();
      novaSyncManager.syncAllData();

	    RequestParams p = new RequestParams(mRequest, mEventSlug, "participant", true);
      // Overrides the page size from RequestParams so that each page asks for 500 participants.
      p.rpp = 500;
			mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new PersonCallback(p));
			mRequestsCount++;
    }
    else
    {
		  // The internal branch hands off to RalfSyncManager, and nothing is added to the count
		  // here.
		  RalfSyncManager syncManager = new RalfSyncManager();
		  syncManager.syncAllDataAfterGetAuthorization();
    }
	}

	/**
	 * Same pattern as every send method below: the paged call adds page and rpp from the params,
	 * and the callback gets the same params object.
	 */
	private void sendHyperlinkRequest (String table, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, table, isPaginated);
		if (isPaginated)
		{
			mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new HyperlinkCallback(p));
		}
		else
		{
			mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source, new HyperlinkCallback(p));
		}
		// Counted once whichever variant ran, so one table always adds exactly one.
		mRequestsCount++;
	}


  private void sendWebViewRequest (String table, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, table, isPaginated);
		if (isPaginated)
		{
			mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new WebViewCallback(p));
		}
		else
		{
			mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source, new WebViewCallback(p));
		}
		mRequestsCount++;
  }

	/**
	 * Categories are sent unpaged by both update and updateEntity.
	 */
	private void sendCategoryRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
    
    if (isPaginated)
		{
			mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new CategoryCallback(p));
		}
		else
		{
			mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source, new CategoryCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Entries are one of the three paginated tables, so this call includes page and rpp.
	 */
	private void sendEntryRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
			mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new EntryCallback(p));
		}
		else
		{
			mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source, new EntryCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same pattern for advertisements, which update sends unpaged.
	 */
	private void sendAdvertisementRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
			mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new AdvertisementCallback(p));
		}
		else
		{
			mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source, new AdvertisementCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same pattern for products, which update sends unpaged.
	 */
	private void sendProductRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
			mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new ProductCallback(p));
		}
		else
		{
			mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source, new ProductCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same pattern for places, which update sends unpaged.
	 */
	private void sendPlaceRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
			mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new PlaceCallback(p));
		}
		else
		{
			mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source, new PlaceCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Company is the only table whose request also passes p.filter, in both the paged and the
	 * unpaged call.
	 */
	private void sendCompanyRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
			mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source, p.filter, p.page, p.rpp, new CompanyCallback(p));
		}
		else
		{
			mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source, p.filter, new CompanyCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Serves the person table here, while syncDataWithAPI calls responsePerson itself with the
	 * participant type and a page size of 500.
	 */
	private void sendPersonRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);

    if (isPaginated)
		{
			mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new PersonCallback(p));
		}
		else
		{
			mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source, new PersonCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same pattern for ongoing items, sent unpaged by update.
	 */
	private void sendOnGoingRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);

    if (isPaginated)
		{
			mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new OnGoingCallback(p));
		}
		else
		{
			mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source, new OnGoingCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same pattern for the menu table, sent unpaged by update.
	 */
	private void sendMenuRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);

    if (isPaginated)
		{
			mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new MenuCallback(p));
		}
		else
		{
			mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source, new MenuCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * The config table is fetched through the meta call and MetaCallback.
	 */
	private void sendMetaRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);

    if (isPaginated)
		{
			mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new MetaCallback(p));
		}
		else
		{
			mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source, new MetaCallback(p));
		}
		mRequestsCount++;
	}

  /**
   * Same pattern for subevents, sent unpaged by update.
   */
  private void sendSubeventRequest (String tableName, boolean isPaginated)
  {
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);
		
    if (isPaginated)
		{
      mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new SubeventCallback(p));
		}
		else
		{
      mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source, new SubeventCallback(p));
		}
    mRequestsCount++;
	}

	/**
	 * Questions are the last table update requests before it starts the sync.
	 */
	private void sendQuestionRequest (String tableName, boolean isPaginated)
	{
    RequestParams p = new RequestParams(mRequest, mEventSlug, tableName, isPaginated);

    if (isPaginated)
		{
			mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new QuestionCallback(p));
		}
		else
		{
			mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source, new QuestionCallback(p));
		}
		mRequestsCount++;
	}
}

<cfxml variable="doc"><shop><item></shop></cfxml>

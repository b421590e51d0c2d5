// Stand-in for the restaurant POS app's backend, for local runs and tests.
// It serves the REST routes the app's Retrofit interfaces call (core/network/*Api.kt) and a
// Socket.IO endpoint (default path /socket.io/) on ONE port, using Node's http module.
// All state lives in memory and is lost when the process exits.
//
//   node stubs/server.js        PORT env var, default 3000; PORT=0 picks a free port.
//   Prints exactly one line "listening <port>" to stdout once it accepts connections.
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

// ───────────── small helpers ─────────────

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };

const newId = () => crypto.randomUUID();
const newToken = () => crypto.randomBytes(24).toString('hex');
const nowIso = () => new Date().toISOString();
const DAY_MS = 24 * 3600 * 1000;
const SEOUL_OFFSET_MS = 9 * 3600 * 1000; // Asia/Seoul is UTC+9 all year (no DST)
const seoulDate = (iso = nowIso()) => new Date(Date.parse(iso) + SEOUL_OFFSET_MS).toISOString().slice(0, 10);
const seoulHour = (iso) => new Date(Date.parse(iso) + SEOUL_OFFSET_MS).getUTCHours();
const seoulDayStart = (date) => Date.parse(`${date}T00:00:00+09:00`);
const isDate = (s) => typeof s === 'string' && /^\d{4}-\d{2}-\d{2}$/.test(s) &&
  !Number.isNaN(Date.parse(s)) && new Date(`${s}T00:00:00Z`).toISOString().slice(0, 10) === s;
const sum = (list, f) => list.reduce((acc, x) => acc + f(x), 0);
const pick = (obj, keys) => Object.fromEntries(keys.split(' ').map((k) => [k, obj[k]]));
const byOrderThenName = (a, b) => a.displayOrder - b.displayOrder || a.name.localeCompare(b.name);
const nextOrder = (list) => list.reduce((m, x) => Math.max(m, x.displayOrder + 1), 0);
const queryFlag = (query, key) => query.get(key) === 'true';

// Body field readers: a missing (or null) field gives undefined when optional, else a 400.
function field(body, key, optional, check, what) {
  const v = body[key];
  if (v === undefined || v === null) return optional ? undefined : fail(400, `${key} is required`);
  return check(v) ? v : fail(400, `${key} must be ${what}`);
}
const str = (body, key, optional) =>
  field(body, key, optional, (v) => typeof v === 'string' && v.trim() !== '', 'a non-empty string')?.trim();
const text = (body, key, optional) => field(body, key, optional, (v) => typeof v === 'string', 'a string');
const bool = (body, key, optional) => field(body, key, optional, (v) => typeof v === 'boolean', 'a boolean');
const int = (body, key, optional, min = -Infinity) =>
  field(body, key, optional, (v) => Number.isInteger(v) && v >= min, min > -Infinity ? `an integer >= ${min}` : 'an integer');
const intMin = (min) => (body, key, optional) => int(body, key, optional, min);
const idList = (body, key) =>
  field(body, key, false, (v) => Array.isArray(v) && v.every((x) => typeof x === 'string' && x), 'a list of ids');

// Copies the fields present in body onto target, each read by its reader; returns target.
function patch(target, body, readers) {
  for (const [key, read] of Object.entries(readers)) {
    const v = read(body, key, true);
    if (v !== undefined) target[key] = v;
  }
  return target;
}

// Routes: route(method, path relative to the server root, handler, open). Handlers get
// { store, staff, params, query, body } and return the JSON reply; open routes need no token.
const routes = [];
const route = (method, path, handler, open = false) => routes.push({ method, parts: path.split('/'), handler, open });

// ───────────── state ─────────────

const accounts = new Map(); // email -> { email, password, storeId }
const stores = new Map(); // storeId -> store, see newStore
const tokens = new Map(); // token -> { storeId, staffId | null }

function newStore(name) {
  return {
    id: newId(), name, staff: [], days: [], categories: [], menus: [], groups: [],
    grid: { rows: 0, cols: 0 }, tables: [], orders: [], waitings: [],
  };
}

let io; // the Socket.IO server, set at startup
// The app's socket carries no token, so every store's events go to every connected socket.
const emit = (event, payload) => io.emit(event, payload);

const find = (list, id, what) => list.find((x) => x.id === id) || fail(404, `${what} not found`);

// ───────────── auth ─────────────

const staffDto = (s) => pick(s, 'id name role');

function accountReply(account) {
  const token = newToken();
  tokens.set(token, { storeId: account.storeId, staffId: null });
  return { accessToken: token, email: account.email, store: pick(stores.get(account.storeId), 'id name') };
}

route('POST', 'auth/signup', function signup({ body }) {
  const email = str(body, 'email').toLowerCase();
  const [password, storeName, ownerPin] = ['password', 'storeName', 'ownerPin'].map((k) => str(body, k));
  if (accounts.has(email)) fail(409, 'email already registered');
  const store = newStore(storeName);
  store.staff.push({ id: newId(), name: '대표', role: 'OWNER', pin: ownerPin });
  stores.set(store.id, store);
  const account = { email, password, storeId: store.id };
  accounts.set(email, account);
  return accountReply(account);
}, true);

route('POST', 'auth/account-login', function accountLogin({ body }) {
  const account = accounts.get(str(body, 'email').toLowerCase());
  if (!account || account.password !== str(body, 'password')) fail(401, 'wrong email or password');
  return accountReply(account);
}, true);

// Staff ids are unique across stores, so the staff id alone finds the store.
route('POST', 'auth/login', function staffLogin({ body }) {
  const userId = str(body, 'userId');
  const pin = str(body, 'pin');
  for (const store of stores.values()) {
    const staff = store.staff.find((s) => s.id === userId);
    if (!staff || staff.pin !== pin) continue;
    const token = newToken();
    tokens.set(token, { storeId: store.id, staffId: staff.id });
    return { accessToken: token, user: staffDto(staff) };
  }
  return fail(401, 'wrong staff or PIN');
}, true);

route('GET', 'auth/staff', ({ store }) => store.staff.map(staffDto));

// The bearer token decides the store (and the staff member, for staff tokens).
function authOf(req) {
  const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const t = m && tokens.get(m[1]);
  if (!t) return null;
  const store = stores.get(t.storeId);
  return { store, staff: store.staff.find((s) => s.id === t.staffId) || null };
}

// ───────────── business days ─────────────

const dayDto = (d) => pick(d, 'id businessDate openedAt closedAt openingCash openedByName status');
const openDay = (store) => store.days.find((d) => d.status === 'OPEN');
const daySales = (store, day) =>
  sum(store.orders.filter((o) => o.businessDayId === day.id && o.status !== 'CANCELED'), paidOf);
const dayEvent = (type, day) =>
  emit('businessday.changed', { type, businessDayId: day.id, businessDate: day.businessDate, status: day.status });

route('GET', 'business-days/current', function currentDay({ store }) {
  const today = seoulDate();
  const day = openDay(store) || store.days.filter((d) => d.businessDate === today).pop();
  return { current: day ? dayDto(day) : null };
});

route('POST', 'business-days/open', function openBusinessDay({ store, staff, body }) {
  const openingCash = int(body, 'openingCash', true, 0) ?? 0;
  if (openDay(store)) fail(409, 'a business day is already open');
  const today = seoulDate();
  if (store.days.some((d) => d.businessDate === today)) fail(409, 'today was already closed; reopen it instead');
  const day = {
    id: newId(), businessDate: today, openedAt: nowIso(), closedAt: null,
    openingCash, openedByName: staff ? staff.name : null, status: 'OPEN',
  };
  store.days.push(day);
  dayEvent('opened', day);
  return dayDto(day);
});

function openDayById(store, id) {
  const day = find(store.days, id, 'business day');
  return day.status === 'OPEN' ? day : fail(409, 'business day is not open');
}

route('POST', 'business-days/:id/close', function closeBusinessDay({ store, params }) {
  const day = openDayById(store, params.id);
  Object.assign(day, { status: 'CLOSED', closedAt: nowIso() });
  dayEvent('closed', day);
  return dayDto(day);
});

route('POST', 'business-days/:id/cancel-open', function cancelOpen({ store, params }) {
  const day = openDayById(store, params.id);
  if (store.orders.some((o) => o.businessDayId === day.id)) fail(409, 'business day already has orders');
  store.days.splice(store.days.indexOf(day), 1);
  dayEvent('canceled', { ...day, status: 'CANCELED' });
  return {};
});

route('POST', 'business-days/:id/reopen', function reopenBusinessDay({ store, params }) {
  const day = find(store.days, params.id, 'business day');
  if (day.status !== 'CLOSED' || day.businessDate !== seoulDate()) fail(409, 'only a day closed today can be reopened');
  if (openDay(store)) fail(409, 'another business day is open');
  Object.assign(day, { status: 'OPEN', closedAt: null });
  dayEvent('reopened', day);
  return dayDto(day);
});

route('GET', 'business-days/calendar', function calendar({ store, query }) {
  const year = Number(query.get('year'));
  const month = Number(query.get('month'));
  if (!Number.isInteger(year) || year < 1 || !Number.isInteger(month) || month < 1 || month > 12) {
    fail(400, 'year and month are required');
  }
  const prefix = `${String(year).padStart(4, '0')}-${String(month).padStart(2, '0')}-`;
  const days = store.days
    .filter((d) => d.businessDate.startsWith(prefix))
    .sort((a, b) => a.businessDate.localeCompare(b.businessDate))
    .map((d) => ({ ...pick(d, 'id businessDate openedAt closedAt status openingCash'), sales: daySales(store, d) }));
  return { year, month, monthTotal: sum(days, (d) => d.sales), days };
});

// ───────────── categories, menus, option groups ─────────────

const menuEvent = (entity, action, id) => emit('menu.changed', { entity, action, id });
const categoryDto = (c) => pick(c, 'id name displayOrder isActive parentId');

route('GET', 'categories', function listCategories({ store, query }) {
  const all = queryFlag(query, 'includeInactive');
  return store.categories.filter((c) => all || c.isActive).sort(byOrderThenName).map(categoryDto);
});

route('POST', 'categories', function createCategory({ store, body }) {
  const parentId = str(body, 'parentId', true) ?? null;
  if (parentId) find(store.categories, parentId, 'parent category');
  const category = {
    id: newId(), name: str(body, 'name'), isActive: true, parentId,
    displayOrder: int(body, 'displayOrder', true) ?? nextOrder(store.categories),
  };
  store.categories.push(category);
  menuEvent('category', 'created', category.id);
  return categoryDto(category);
});

route('PATCH', 'categories/:id', function updateCategory({ store, params, body }) {
  const category = find(store.categories, params.id, 'category');
  patch(category, body, { name: str, displayOrder: int, isActive: bool });
  menuEvent('category', 'updated', category.id);
  return categoryDto(category);
});

// The app labels delete as "삭제(숨김)": deleting hides (isActive=false); past orders keep their names.
route('DELETE', 'categories/:id', function deleteCategory({ store, params }) {
  const category = find(store.categories, params.id, 'category');
  category.isActive = false;
  menuEvent('category', 'deleted', category.id);
  return categoryDto(category);
});

const optionDto = (o) => pick(o, 'id optionGroupId name extraPrice displayOrder isActive');
const groupDto = (g) => ({
  ...pick(g, 'id name isActive isRequired minSelect maxSelect'),
  options: [...g.options].sort(byOrderThenName).map(optionDto),
});

const menuDto = (store, m) => ({
  ...pick(m, 'id categoryId name price description imageUrl displayOrder isActive isSoldOut isRecommended'),
  optionGroups: m.optionGroupIds.map((gid, i) => ({
    menuId: m.id, optionGroupId: gid, displayOrder: i, optionGroup: groupDto(find(store.groups, gid, 'option group')),
  })),
});

route('GET', 'menus', function listMenus({ store, query }) {
  const all = queryFlag(query, 'includeInactive');
  const categoryId = query.get('categoryId');
  return store.menus
    .filter((m) => (all || m.isActive) && (!categoryId || m.categoryId === categoryId))
    .sort(byOrderThenName)
    .map((m) => menuDto(store, m));
});

const MENU_EXTRAS = { description: text, imageUrl: text, displayOrder: int, isRecommended: bool };
const checkCategory = (store, id) => store.categories.some((c) => c.id === id) || fail(400, 'unknown categoryId');

route('POST', 'menus', function createMenu({ store, body }) {
  const categoryId = str(body, 'categoryId');
  checkCategory(store, categoryId);
  const menu = patch({
    id: newId(), categoryId, name: str(body, 'name'), price: int(body, 'price', false, 0),
    description: null, imageUrl: null, isActive: true, isSoldOut: false, isRecommended: false, optionGroupIds: [],
    displayOrder: nextOrder(store.menus.filter((m) => m.categoryId === categoryId)),
  }, body, MENU_EXTRAS);
  store.menus.push(menu);
  menuEvent('menu', 'created', menu.id);
  return menuDto(store, menu);
});

route('PATCH', 'menus/:id', function updateMenu({ store, params, body }) {
  const menu = find(store.menus, params.id, 'menu');
  const next = patch({ ...menu }, body, { categoryId: str, name: str, price: intMin(0), ...MENU_EXTRAS, isActive: bool });
  checkCategory(store, next.categoryId);
  Object.assign(menu, next);
  menuEvent('menu', 'updated', menu.id);
  return menuDto(store, menu);
});

route('PATCH', 'menus/:id/sold-out', function setSoldOut({ store, params, body }) {
  const menu = find(store.menus, params.id, 'menu');
  menu.isSoldOut = bool(body, 'isSoldOut');
  menuEvent('menu', 'updated', menu.id);
  return menuDto(store, menu);
});

route('DELETE', 'menus/:id', function deleteMenu({ store, params }) { // hides, like categories
  const menu = find(store.menus, params.id, 'menu');
  menu.isActive = false;
  menuEvent('menu', 'deleted', menu.id);
  return menuDto(store, menu);
});

route('PUT', 'menus/:id/option-groups', function setMenuOptionGroups({ store, params, body }) {
  const menu = find(store.menus, params.id, 'menu');
  const ids = [...new Set(idList(body, 'optionGroupIds'))];
  if (!ids.every((id) => store.groups.some((g) => g.id === id))) fail(400, 'unknown option group');
  menu.optionGroupIds = ids;
  menuEvent('menu', 'updated', menu.id);
  return menuDto(store, menu);
});

route('GET', 'option-groups', function listGroups({ store, query }) {
  const all = queryFlag(query, 'includeInactive');
  return store.groups.filter((g) => all || g.isActive).map(groupDto);
});

const GROUP_FIELDS = { name: str, isRequired: bool, minSelect: intMin(0), maxSelect: intMin(1), isActive: bool };
const checkSelectRange = (g) => g.minSelect <= g.maxSelect || fail(400, 'minSelect must not exceed maxSelect');

function newOption(group, body) {
  if (!body || typeof body !== 'object') fail(400, 'bad option');
  return patch({
    id: newId(), optionGroupId: group.id, name: str(body, 'name'), extraPrice: 0,
    displayOrder: nextOrder(group.options), isActive: true,
  }, body, { extraPrice: int, displayOrder: int });
}

route('POST', 'option-groups', function createGroup({ store, body }) {
  const isRequired = bool(body, 'isRequired', true) ?? false;
  const group = patch({
    id: newId(), name: str(body, 'name'), isActive: true, isRequired,
    minSelect: isRequired ? 1 : 0, maxSelect: 1, options: [],
  }, body, { minSelect: intMin(0), maxSelect: intMin(1) });
  checkSelectRange(group);
  for (const o of field(body, 'options', true, Array.isArray, 'a list') ?? []) group.options.push(newOption(group, o));
  store.groups.push(group);
  menuEvent('optionGroup', 'created', group.id);
  return groupDto(group);
});

route('PATCH', 'option-groups/:id', function updateGroup({ store, params, body }) {
  const group = find(store.groups, params.id, 'option group');
  const next = patch({ ...group }, body, GROUP_FIELDS);
  checkSelectRange(next);
  Object.assign(group, next);
  menuEvent('optionGroup', 'updated', group.id);
  return groupDto(group);
});

route('DELETE', 'option-groups/:id', function deleteGroup({ store, params }) {
  const group = find(store.groups, params.id, 'option group');
  store.groups.splice(store.groups.indexOf(group), 1);
  for (const m of store.menus) m.optionGroupIds = m.optionGroupIds.filter((id) => id !== group.id);
  menuEvent('optionGroup', 'deleted', group.id);
  return groupDto(group);
});

function findOption(store, optionId) {
  for (const group of store.groups) {
    const option = group.options.find((o) => o.id === optionId);
    if (option) return { group, option };
  }
  return fail(404, 'option not found');
}

route('POST', 'option-groups/:id/options', function addOption({ store, params, body }) {
  const group = find(store.groups, params.id, 'option group');
  group.options.push(newOption(group, body));
  menuEvent('optionGroup', 'updated', group.id);
  return groupDto(group);
});

route('PATCH', 'option-groups/options/:optionId', function updateOption({ store, params, body }) {
  const { group, option } = findOption(store, params.optionId);
  patch(option, body, { name: str, extraPrice: int, displayOrder: int, isActive: bool });
  menuEvent('optionGroup', 'updated', group.id);
  return groupDto(group);
});

route('DELETE', 'option-groups/options/:optionId', function deleteOption({ store, params }) {
  const { group, option } = findOption(store, params.optionId);
  group.options.splice(group.options.indexOf(option), 1);
  menuEvent('optionGroup', 'updated', group.id);
  return groupDto(group);
});

// ───────────── tables ─────────────

const tablesEvent = (type, tableId = null) => emit('tables.changed', { type, tableId });
const openOrderOn = (store, tableId) => store.orders.find((o) => o.status === 'OPEN' && o.tableId === tableId);
const inGrid = (grid, t) => t.gridRow >= 0 && t.gridCol >= 0 && t.rowSpan >= 1 && t.colSpan >= 1 &&
  t.gridRow + t.rowSpan <= grid.rows && t.gridCol + t.colSpan <= grid.cols;
const overlaps = (a, b) => a.gridRow < b.gridRow + b.rowSpan && b.gridRow < a.gridRow + a.rowSpan &&
  a.gridCol < b.gridCol + b.colSpan && b.gridCol < a.gridCol + a.colSpan;
const isFree = (rect, others) => others.every((o) => !overlaps(rect, o));

function findFreeSpot(grid, placed, rowSpan, colSpan) {
  for (let r = 0; r + rowSpan <= grid.rows; r++) {
    for (let c = 0; c + colSpan <= grid.cols; c++) {
      const spot = { gridRow: r, gridCol: c, rowSpan, colSpan };
      if (isFree(spot, placed)) return spot;
    }
  }
  return null;
}

function openOrderSummary(store, tableId) {
  const o = openOrderOn(store, tableId);
  if (!o) return null;
  const items = activeItems(o);
  return {
    id: o.id, totalAmount: totalOf(o), itemCount: sum(items, (i) => i.quantity),
    firstItemName: items.length ? items[0].menuName : null,
    distinctItemCount: new Set(items.map((i) => i.menuId)).size, createdAt: o.createdAt,
  };
}

function overview(store, gridChange = null) {
  const dto = (t) => ({ ...pick(t, 'id name gridRow gridCol rowSpan colSpan isActive'), openOrder: openOrderSummary(store, t.id) });
  const sorted = [...store.tables].sort((a, b) => a.gridRow - b.gridRow || a.gridCol - b.gridCol);
  return {
    grid: { ...store.grid },
    tables: sorted.filter((t) => t.isActive).map(dto),
    hiddenTables: sorted.filter((t) => !t.isActive).map(dto),
    gridChange,
  };
}

route('GET', 'tables', ({ store }) => overview(store));

function gridSize(body) {
  const grid = { rows: int(body, 'rows', false, 1), cols: int(body, 'cols', false, 1) };
  return grid.rows * grid.cols <= 2500 ? grid : fail(400, 'grid is too large');
}

route('POST', 'tables/setup', function setupTables({ store, body }) {
  const grid = gridSize(body);
  if (store.tables.some((t) => openOrderOn(store, t.id))) fail(409, 'a table has an open order');
  store.grid = grid;
  store.tables = [];
  for (let r = 0; r < grid.rows; r++) {
    for (let c = 0; c < grid.cols; c++) {
      const name = String(store.tables.length + 1);
      store.tables.push({ id: newId(), name, gridRow: r, gridCol: c, rowSpan: 1, colSpan: 1, isActive: true });
    }
  }
  tablesEvent('setup');
  return overview(store);
});

// Tables that no longer fit move to a free spot of the same size, else shrink (in place, or to
// 1x1 in a free cell), else get hidden.
route('PATCH', 'tables/grid', function updateGrid({ store, body }) {
  const grid = gridSize(body);
  store.grid = grid;
  const change = { moved: 0, resized: 0, hidden: 0 };
  const active = store.tables.filter((t) => t.isActive);
  const placed = active.filter((t) => inGrid(grid, t));
  for (const t of active.filter((x) => !inGrid(grid, x))) {
    const clipped = {
      gridRow: t.gridRow, gridCol: t.gridCol,
      rowSpan: Math.min(t.rowSpan, grid.rows - t.gridRow), colSpan: Math.min(t.colSpan, grid.cols - t.gridCol),
    };
    const moved = findFreeSpot(grid, placed, t.rowSpan, t.colSpan);
    const shrunk = inGrid(grid, clipped) && isFree(clipped, placed) ? clipped : findFreeSpot(grid, placed, 1, 1);
    if (moved || shrunk) {
      Object.assign(t, moved || shrunk);
      change[moved ? 'moved' : 'resized']++;
      placed.push(t);
    } else {
      t.isActive = false;
      change.hidden++;
    }
  }
  tablesEvent('grid');
  return overview(store, change);
});

function checkPlacement(store, t) {
  if (!inGrid(store.grid, t)) fail(409, 'table does not fit in the grid');
  if (!isFree(t, store.tables.filter((x) => x.isActive && x.id !== t.id))) fail(409, 'cell is already taken');
}

route('POST', 'tables', function createTable({ store, body }) {
  const table = {
    id: newId(), name: str(body, 'name'), gridRow: int(body, 'gridRow', false, 0),
    gridCol: int(body, 'gridCol', false, 0), rowSpan: 1, colSpan: 1, isActive: true,
  };
  checkPlacement(store, table);
  store.tables.push(table);
  tablesEvent('created', table.id);
  return overview(store);
});

route('PATCH', 'tables/:id', function updateTable({ store, params, body }) {
  const table = find(store.tables, params.id, 'table');
  const next = patch({ ...table }, body, {
    name: str, gridRow: intMin(0), gridCol: intMin(0), rowSpan: intMin(1), colSpan: intMin(1), isActive: bool,
  });
  if (next.isActive) checkPlacement(store, next);
  else if (table.isActive && openOrderOn(store, table.id)) fail(409, 'table has an open order');
  Object.assign(table, next);
  tablesEvent('updated', table.id);
  return overview(store);
});

// ───────────── orders ─────────────

const activeItems = (o) => o.items.filter((i) => i.status === 'ACTIVE');
const totalOf = (o) => sum(activeItems(o), (i) => i.lineTotal);
const paidOf = (o) => sum(o.payments, (p) => p.amount);
const remainingOf = (o) => totalOf(o) - paidOf(o);
// Orders keep their table's name, so they still show one after a table setup replaced the tables.
const tableNameOf = (store, o) => store.tables.find((t) => t.id === o.tableId)?.name ?? o.tableName;

const orderDto = (store, o) => ({
  ...pick(o, 'id tableId orderType status staffName cancelReason createdAt businessDayId'),
  table: o.tableId ? { id: o.tableId, name: tableNameOf(store, o) } : null,
  totalAmount: totalOf(o),
  items: o.items.map((i) => pick(i, 'id menuId menuName unitPrice quantity optionsJson lineTotal status cancelReason')),
  payments: o.payments.map((p) => pick(p, 'id amount method')),
});

const orderEvent = (store, type, o) => emit('orders.changed', {
  type, orderId: o.id, tableId: o.tableId, tableName: o.tableId ? tableNameOf(store, o) : null,
  orderType: o.orderType, totalAmount: totalOf(o),
});

const findOrder = (store, id) => find(store.orders, id, 'order');
const requireOpen = (o) => o.status === 'OPEN' || fail(409, `order is ${o.status}`);

// An order line priced from the stored menu and the stored options of its linked groups.
function buildItem(store, req) {
  if (!req || typeof req !== 'object') fail(400, 'bad item');
  const menu = store.menus.find((m) => m.id === req.menuId) || fail(400, 'unknown menu');
  if (!menu.isActive || menu.isSoldOut) fail(400, `${menu.name} is not available`);
  const quantity = int(req, 'quantity', false, 1);
  const optionIds = [...new Set(field(req, 'optionIds', true, Array.isArray, 'a list') ?? [])];
  const options = optionIds.map((id) => {
    const group = store.groups.find((g) => menu.optionGroupIds.includes(g.id) && g.options.some((o) => o.id === id));
    const option = group && group.options.find((o) => o.id === id);
    return option && option.isActive && group.isActive ? option : fail(400, 'option not available for this menu');
  });
  const unitPrice = menu.price + sum(options, (o) => o.extraPrice);
  return {
    id: newId(), menuId: menu.id, menuName: menu.name, unitPrice, quantity,
    optionsJson: JSON.stringify(options.map((o) => pick(o, 'name extraPrice'))),
    lineTotal: unitPrice * quantity, status: 'ACTIVE', cancelReason: null,
  };
}

const buildItems = (store, body) =>
  field(body, 'items', false, (v) => Array.isArray(v) && v.length > 0, 'a non-empty list').map((r) => buildItem(store, r));

// A table that can take an order: it exists, is shown and has no open order.
function freeTable(store, tableId) {
  const table = find(store.tables, tableId, 'table');
  if (!table.isActive) fail(409, 'table is hidden');
  if (openOrderOn(store, tableId)) fail(409, 'table already has an open order');
  return table;
}

let orderSeq = 0; // tie-breaker for "newest first"
function newOrder(store, { id, table, orderType, staffName, businessDayId, items }) {
  const order = {
    id: id || newId(), seq: ++orderSeq, tableId: table ? table.id : null, tableName: table ? table.name : null,
    orderType, status: 'OPEN', items, payments: [], staffName, cancelReason: null, createdAt: nowIso(), businessDayId,
  };
  store.orders.push(order);
  return order;
}

route('POST', 'orders', function createOrder({ store, staff, body }) {
  const id = str(body, 'id', true);
  const existing = id && store.orders.find((o) => o.id === id);
  if (existing) return orderDto(store, existing); // a replayed create
  if (id && [...stores.values()].some((s) => s.orders.some((o) => o.id === id))) fail(409, 'order id taken');
  const day = openDay(store) || fail(409, 'no business day is open');
  const tableId = str(body, 'tableId', true);
  const order = newOrder(store, {
    id, table: tableId ? freeTable(store, tableId) : null, orderType: str(body, 'orderType', true) || 'POS',
    staffName: staff ? staff.name : null, businessDayId: day.id, items: buildItems(store, body),
  });
  orderEvent(store, 'created', order);
  return orderDto(store, order);
});

// from/to: yyyy-MM-dd (store-local whole days, both inclusive) or ISO date-times (to exclusive).
function timeBound(value, isEnd) {
  if (isDate(value)) return seoulDayStart(value) + (isEnd ? DAY_MS : 0);
  const t = Date.parse(value.replace(' ', '+')); // an unescaped "+09:00" arrives as " 09:00"
  return Number.isNaN(t) ? fail(400, `bad date: ${value}`) : t;
}

route('GET', 'orders', function listOrders({ store, query }) {
  const [status, tableId, businessDayId, from, to, limit] =
    ['status', 'tableId', 'businessDayId', 'from', 'to', 'limit'].map((k) => query.get(k));
  const start = from ? timeBound(from, false) : -Infinity;
  const end = to ? timeBound(to, true) : Infinity;
  const max = limit ? Number(limit) : Infinity;
  if (!(max > 0)) fail(400, 'limit must be positive');
  return store.orders
    .filter((o) => (!status || o.status === status) && (!tableId || o.tableId === tableId) &&
      (!businessDayId || o.businessDayId === businessDayId) &&
      Date.parse(o.createdAt) >= start && Date.parse(o.createdAt) < end)
    .sort((a, b) => b.createdAt.localeCompare(a.createdAt) || b.seq - a.seq)
    .slice(0, max)
    .map((o) => orderDto(store, o));
});

route('GET', 'orders/:id', ({ store, params }) => orderDto(store, findOrder(store, params.id)));

route('POST', 'orders/:id/items', function addItems({ store, params, body }) {
  const order = findOrder(store, params.id);
  requireOpen(order);
  order.items.push(...buildItems(store, body));
  orderEvent(store, 'updated', order);
  return orderDto(store, order);
});

const reasonOf = (body) => text(body, 'reason', true) ?? null;

route('PATCH', 'orders/:id/cancel', function cancelOrder({ store, params, body }) {
  const order = findOrder(store, params.id);
  if (order.status === 'CANCELED') return orderDto(store, order); // a replayed cancel
  Object.assign(order, { status: 'CANCELED', cancelReason: reasonOf(body) });
  orderEvent(store, 'canceled', order);
  return orderDto(store, order);
});

route('PATCH', 'orders/items/:itemId/cancel', function cancelItem({ store, params, body }) {
  const order = store.orders.find((o) => o.items.some((i) => i.id === params.itemId)) || fail(404, 'item not found');
  const item = order.items.find((i) => i.id === params.itemId);
  requireOpen(order);
  if (item.status !== 'ACTIVE') fail(409, 'item already canceled');
  if (remainingOf(order) < item.lineTotal) fail(409, 'item is already paid for');
  Object.assign(item, { status: 'CANCELED', cancelReason: reasonOf(body) });
  if (order.payments.length && remainingOf(order) <= 0) order.status = 'COMPLETED';
  orderEvent(store, 'updated', order);
  return orderDto(store, order);
});

// Records a payment; the order completes once payments cover its total.
function recordPayment(order, method, amount) {
  order.payments.push({ id: newId(), amount, method, paidAt: nowIso() });
  if (remainingOf(order) <= 0) order.status = 'COMPLETED';
}

route('POST', 'orders/:id/payment', function pay({ store, params, body }) {
  const order = findOrder(store, params.id);
  const method = str(body, 'method');
  const amount = int(body, 'amount', true);
  // An offline replay carries no amount; an order already settled is answered unchanged.
  if (amount === undefined && order.status === 'COMPLETED') return orderDto(store, order);
  requireOpen(order);
  const remaining = remainingOf(order);
  const paying = amount ?? remaining;
  if (paying < 1 || paying > remaining) fail(400, `amount must be 1..${remaining}`);
  recordPayment(order, method, paying);
  orderEvent(store, 'paid', order);
  return orderDto(store, order);
});

route('PATCH', 'orders/:id/void-payment', function voidPayment({ store, params }) {
  const order = findOrder(store, params.id);
  if (order.status === 'CANCELED') fail(409, 'order is CANCELED');
  if (!order.payments.length) fail(409, 'order has no payments');
  const other = order.tableId && openOrderOn(store, order.tableId);
  if (other && other !== order) fail(409, 'table has another open order');
  Object.assign(order, { payments: [], status: 'OPEN' });
  orderEvent(store, 'voided', order);
  return orderDto(store, order);
});

route('POST', 'orders/:id/split', function splitOrder({ store, params, body }) {
  const source = findOrder(store, params.id);
  requireOpen(source);
  const itemIds = new Set(idList(body, 'itemIds'));
  const moving = source.items.filter((i) => itemIds.has(i.id));
  if (!itemIds.size || moving.length !== itemIds.size) fail(400, 'unknown item');
  if (moving.some((i) => i.status !== 'ACTIVE')) fail(400, 'only active items can be split');
  if (moving.length === activeItems(source).length) fail(400, 'leave at least one item on the order');
  if (remainingOf(source) < sum(moving, (i) => i.lineTotal)) fail(409, 'items are already paid for');
  const target = newOrder(store, {
    table: freeTable(store, str(body, 'targetTableId')), orderType: 'POS', staffName: source.staffName,
    businessDayId: source.businessDayId, items: moving,
  });
  source.items = source.items.filter((i) => !itemIds.has(i.id));
  orderEvent(store, 'split', source);
  orderEvent(store, 'split', target);
  return { source: orderDto(store, source), target: orderDto(store, target) };
});

route('POST', 'orders/:id/merge', function mergeOrder({ store, params, body }) {
  const target = findOrder(store, params.id);
  const source = findOrder(store, str(body, 'sourceOrderId'));
  if (source === target) fail(400, 'cannot merge an order into itself');
  requireOpen(target);
  requireOpen(source);
  target.items.push(...source.items);
  target.payments.push(...source.payments);
  Object.assign(source, { items: [], payments: [], status: 'CANCELED', cancelReason: 'merged' });
  orderEvent(store, 'merged', source);
  orderEvent(store, 'merged', target);
  return orderDto(store, target);
});

route('POST', 'orders/group-payment', function groupPayment({ store, body }) {
  const orders = [...new Set(idList(body, 'orderIds'))].map((id) => findOrder(store, id));
  const method = str(body, 'method');
  let paidCount = 0;
  let totalAmount = 0;
  for (const order of orders) {
    const remaining = remainingOf(order);
    if (order.status !== 'OPEN' || remaining < 1) continue;
    recordPayment(order, method, remaining);
    paidCount++;
    totalAmount += remaining;
    orderEvent(store, 'paid', order);
  }
  return { paidCount, totalAmount };
});

route('PATCH', 'orders/:id/table', function moveOrder({ store, params, body }) {
  const order = findOrder(store, params.id);
  requireOpen(order);
  const tableId = str(body, 'tableId');
  if (order.tableId === tableId) return orderDto(store, order);
  const table = freeTable(store, tableId);
  Object.assign(order, { tableId: table.id, tableName: table.name });
  orderEvent(store, 'moved', order);
  return orderDto(store, order);
});

// ───────────── sales ─────────────

// Adds amount (and count 1, quantity q) to the row of key in map, creating it from init.
function addTo(map, key, init, amount, quantity) {
  const row = map.get(key) || map.set(key, init).get(key);
  row.amount += amount;
  if (quantity === undefined) row.count++;
  else row.quantity += quantity;
}

route('GET', 'sales/summary', function salesSummary({ store, query }) {
  const from = query.get('fromDate');
  const to = query.get('toDate');
  if (!isDate(from) || !isDate(to)) fail(400, 'fromDate and toDate must be yyyy-MM-dd');
  const dayIds = new Set(store.days.filter((d) => d.businessDate >= from && d.businessDate <= to).map((d) => d.id));
  const orders = store.orders.filter((o) => dayIds.has(o.businessDayId));
  const counted = orders.filter((o) => o.status !== 'CANCELED');
  const completed = orders.filter((o) => o.status === 'COMPLETED');
  const [byMethod, byHour, byMenu] = [new Map(), new Map(), new Map()];
  for (const p of counted.flatMap((o) => o.payments)) {
    addTo(byMethod, p.method, { method: p.method, amount: 0, count: 0 }, p.amount);
    const hour = seoulHour(p.paidAt);
    addTo(byHour, hour, { hour, amount: 0, count: 0 }, p.amount);
  }
  for (const i of completed.flatMap(activeItems)) {
    addTo(byMenu, i.menuName, { menuName: i.menuName, quantity: 0, amount: 0 }, i.lineTotal, i.quantity);
  }
  return {
    from, to,
    totalSales: sum(counted, paidOf),
    orderCount: completed.length,
    avgOrderValue: completed.length ? Math.round(sum(completed, paidOf) / completed.length) : 0,
    canceledOrderCount: orders.length - counted.length,
    byMethod: [...byMethod.values()].sort((a, b) => b.amount - a.amount),
    byHour: [...byHour.values()].sort((a, b) => a.hour - b.hour),
    byMenu: [...byMenu.values()].sort((a, b) => b.amount - a.amount),
  };
});

// ───────────── waitings ─────────────

const WAITING_STATUSES = ['WAITING', 'CALLED', 'SEATED', 'CANCELED', 'NO_SHOW'];
const isWaiting = (w) => w.status === 'WAITING' || w.status === 'CALLED';
const waitingDto = (w) => ({
  ...pick(w, 'id waitingNumber phone partySize status createdAt calledAt'),
  notifications: w.notifications.map((n) => ({ ...n })),
});
const waitingEvent = (type, w) => emit('waiting.changed', { type, waitingId: w.id, status: w.status });

route('GET', 'waitings', function listWaitings({ store, query }) {
  const all = queryFlag(query, 'includeFinished');
  return store.waitings.filter((w) => all || isWaiting(w)).map(waitingDto);
});

route('GET', 'waitings/summary', ({ store }) => ({ waitingCount: store.waitings.filter(isWaiting).length }));

route('POST', 'waitings', function registerWaiting({ store, body }) {
  const today = seoulDate();
  const last = store.waitings.filter((w) => seoulDate(w.createdAt) === today).reduce((m, w) => Math.max(m, w.waitingNumber), 0);
  const waiting = {
    id: newId(), waitingNumber: last + 1, phone: str(body, 'phone'), partySize: int(body, 'partySize', false, 1),
    status: 'WAITING', createdAt: nowIso(), calledAt: null, notifications: [],
  };
  store.waitings.push(waiting);
  waitingEvent('created', waiting);
  return waitingDto(waiting);
});

route('PATCH', 'waitings/:id/status', function setWaitingStatus({ store, params, body }) {
  const waiting = find(store.waitings, params.id, 'waiting');
  const status = str(body, 'status');
  if (!WAITING_STATUSES.includes(status)) fail(400, `status must be one of ${WAITING_STATUSES.join(', ')}`);
  waiting.status = status;
  waitingEvent('status', waiting);
  return waitingDto(waiting);
});

// No real message is sent; the log records a successful SMS ("SUCCESS" is what the app shows as sent).
route('PATCH', 'waitings/:id/call', function callWaiting({ store, params }) {
  const waiting = find(store.waitings, params.id, 'waiting');
  if (!isWaiting(waiting)) fail(409, `waiting is ${waiting.status}`);
  const sentAt = nowIso();
  Object.assign(waiting, { status: 'CALLED', calledAt: sentAt });
  waiting.notifications.push({
    id: newId(), channel: 'SMS', status: 'SUCCESS', error: null, sentAt,
    message: `[${store.name}] 대기번호 ${waiting.waitingNumber}번 고객님, 지금 입장해 주세요.`,
  });
  waitingEvent('called', waiting);
  return waitingDto(waiting);
});

// ───────────── HTTP plumbing ─────────────

// The route whose segments match, preferring literal segments over ":name" ones (so
// "tables/grid" wins over "tables/:id"); ":name" segments become params.
function matchRoute(method, segs) {
  let best = null;
  for (const r of routes) {
    if (r.method !== method || r.parts.length !== segs.length) continue;
    const params = {};
    const ok = r.parts.every((p, i) => (p[0] === ':' ? ((params[p.slice(1)] = segs[i]), true) : p === segs[i]));
    const literals = r.parts.filter((p) => p[0] !== ':').length;
    if (ok && (!best || literals > best.literals)) best = { route: r, params, literals };
  }
  return best;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > 1e6) reject(new HttpError(413, 'body too large'));
      else chunks.push(c);
    });
    req.on('end', () => {
      const raw = Buffer.concat(chunks).toString('utf8').trim();
      if (!raw) return resolve({});
      try {
        const body = JSON.parse(raw);
        if (!body || typeof body !== 'object' || Array.isArray(body)) throw new Error('not an object');
        resolve(body);
      } catch {
        reject(new HttpError(400, 'body must be a JSON object'));
      }
    });
    req.on('error', reject);
  });
}

function send(res, status, value) {
  const json = JSON.stringify(value);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(json) });
  res.end(json);
}

async function handle(req, res) {
  try {
    const url = new URL(req.url, 'http://localhost');
    let segs;
    try {
      segs = url.pathname.split('/').filter(Boolean).map(decodeURIComponent);
    } catch {
      fail(400, 'bad path');
    }
    const found = matchRoute(req.method, segs) || fail(404, `no route for ${req.method} ${url.pathname}`);
    const body = await readBody(req);
    const auth = found.route.open ? {} : authOf(req) || fail(401, 'missing or invalid token');
    send(res, 200, found.route.handler({ ...auth, params: found.params, query: url.searchParams, body }) ?? {});
  } catch (e) {
    if (e instanceof HttpError) return send(res, e.status, { message: e.message });
    console.error(e);
    send(res, 500, { message: 'internal error' });
  }
}

// ───────────── startup ─────────────

const server = http.createServer(handle);
io = new Server(server, { cors: { origin: '*' } });
io.on('connection', (socket) => {
  // A client's staff call goes out to everyone as staff.called.
  socket.on('staff.call', (payload) => {
    let p = payload;
    if (typeof p === 'string') {
      try { p = JSON.parse(p); } catch { p = {}; }
    }
    const event = { calledAt: nowIso() };
    for (const key of ['tableId', 'tableName']) if (typeof p?.[key] === 'string') event[key] = p[key];
    io.emit('staff.called', event);
  });
});

server.listen(process.env.PORT ? Number(process.env.PORT) : 3000, () => {
  process.stdout.write(`listening ${server.address().port}\n`);
});
